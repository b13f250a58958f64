package com.example.networkspeedtest;

public final class R {

    public static final class string {
        /**
         * 应用名称资源ID
         */
        public static final int app_name=2131820642;



        private string(){
        }
    }

}
