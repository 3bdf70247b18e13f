// Stand-in for the old Google Analytics SDK: the app only names the type.
package com.google.analytics.tracking.android;

public class EasyTracker {
}
