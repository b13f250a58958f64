package com.ss.android.detailaction

interface DetailActionListeners {
    interface ActionListener {
        /**
         * actionLogger is the record built for the action; type identifies it.
         */
        fun onAction(isSuccess: Boolean, actionLogger: ActionLogger, type: Int)
    }
}
