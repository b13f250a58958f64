package com.ss.android.detailaction

interface DetailActionListeners {
    interface ActionListener {
        /**
         * actionLogger is the record built for the action (null when building it failed); type is
         * the server's permission status, 0 when the request failed.
         */
        fun onAction(isSuccess: Boolean, actionLogger: ActionLogger?, type: Int)
    }
}
