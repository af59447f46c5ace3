package com.amazon.alexa.messages;

/**
 * Namespaces and message names of the AVS interfaces.
 */
public final class AvsApiConstants {

    /**
     * Names are MessageName values compared by value, so MessageName.create("SetEndpoint") equals
     * SetEndpoint.NAME.
     */
    public static final class System {

        /**
         * Namespace string for every System header.
         */
        public static final String NAMESPACE = "System";

        public static final class Directives {

            public static final class SetEndpoint {
                public static final MessageName NAME = MessageName.create("SetEndpoint");
            }

            public static final class ResetUserInactivity {
                public static final MessageName NAME = MessageName.create("ResetUserInactivity");
            }
        }

        /**
         * Exception sits beside Directives and Events, not inside either.
         */
        public static final class Exception {
            public static final MessageName NAME = MessageName.create("Exception");
        }

        public static final class Events {

            public static final class SynchronizeState {
                public static final MessageName NAME = MessageName.create("SynchronizeState");
            }

            public static final class ExceptionEncountered {
                public static final MessageName NAME = MessageName.create("ExceptionEncountered");
            }
        }
    }
}
