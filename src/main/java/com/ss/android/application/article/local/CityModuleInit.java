/*
 * When initialised, publishes the picker activity class, the fragment class and itself as the
 * fragment factory through CityPickRegistry's static fields. Each createCityPickFragment call
 * returns a new CityPickFragment without arguments, so it shows its own search view.
 */
package com.ss.android.application.article.local;

import androidx.fragment.app.Fragment;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

public class CityModuleInit implements IModuleInitAdapter, CityPickFragmentFactory {
    @Override
    public IModuleInitAdapter get() {
        return this;
    }

    @Override
    public void init() {
        CityPickRegistry.activityClass = CityPickActivity.class;
        CityPickRegistry.fragmentClass = CityPickFragment.class;
        CityPickRegistry.fragmentFactory = this;
    }

    @Override
    public Fragment createCityPickFragment() {
        return new CityPickFragment();
    }
}
