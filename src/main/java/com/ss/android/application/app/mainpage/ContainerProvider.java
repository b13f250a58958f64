/*
 * Gives implementers a way to hand out a ViewGroup to use as a container.
 */
package com.ss.android.application.app.mainpage;

import android.view.ViewGroup;

public interface ContainerProvider {
    ViewGroup getContainer();
}
