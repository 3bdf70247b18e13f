package com.quaneto.shreejibulionnew;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to register for push notifications from the app
         */
        public static final String C2D_MESSAGE = "com.quaneto.shreejibulionnew.permission.C2D_MESSAGE";
    }
}
