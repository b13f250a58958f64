package com.ss.android.application.article.local;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * The city-pick screens, registered by CityModuleInit so that other pages reach them without
 * naming their classes. Null until that init has run.
 */
public class CityPickRegistry {
    /**
     * Plain static fields: the last writer wins, and nothing clears them again.
     */
    public static Class<? extends Activity> activityClass;
    public static Class<? extends Fragment> fragmentClass;
    public static CityPickFragmentFactory fragmentFactory;
}
