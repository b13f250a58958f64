// Stand-in for Firebase JobDispatcher (not served): what a running job is told about itself.
package com.firebase.jobdispatcher;

public interface JobParameters {

    String getTag();
}
