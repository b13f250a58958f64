/*
 * Creates the city-picker fragment; CityModuleInit is the implementation it registers with
 * CityPickRegistry.
 */
package com.ss.android.application.article.local;

import androidx.fragment.app.Fragment;

public interface CityPickFragmentFactory {
    public Fragment createCityPickFragment();
}
