/*
 * Dagger component implementation for the application. AppComponentBuilder receives the
 * BaseApplication through seedInstance, and build() fills in a default NetworkClientHolder before
 * constructing the component, whose initialize wires every provider. inject(BaseApplication) then
 * installs dispatching injectors into the application: one maps BottomTabMainActivity, and another
 * maps five support-fragment classes to per-type subcomponent builders. The application-wide
 * providers are memoized with DoubleCheck, so socialUtils() and any other consumer share one
 * instance of each dependency. Every per-type subcomponent accepts its seeded instance but injects
 * no members.
 */
package com.ss.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.bytedance.common.utility.NetworkClient;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.BuzzServiceFactory;
import com.ss.android.application.app.core.LoginServiceFactory;
import com.ss.android.application.app.core.SocialAccountServiceFactory;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.nativeprofile.NativePostsFragment;
import com.ss.android.application.app.nativeprofile.ProfilePage;
import com.ss.android.application.article.discovery.DiscoveryListFragment;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.subscribe.SubscribeSourceFragment;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.business.api.UserInfo;
import com.ss.android.application.social.account.client.AccountClientFactory;
import com.ss.android.application.social.account.client.contacts.ContactsPermissionHandler;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.application.social.account.client.email.EmailClientImpl;
import com.ss.android.application.social.account.client.placeholder.PlaceholderClientImpl;
import com.ss.android.application.social.regions.RegionCodeSettings;
import com.ss.android.application.social.core.AccountSettingsFactory;
import com.ss.android.application.social.utils.BasicClientFactory;
import com.ss.android.application.social.utils.ClientCredentialsFactory;
import com.ss.android.application.social.utils.ContactsPermissionHandlerFactory;
import com.ss.android.application.social.utils.EmailClientFactory;
import com.ss.android.application.social.utils.SocialAccountInitializer;
import com.ss.android.application.social.utils.SocialAccountManagerFactory;
import com.ss.android.application.social.utils.SocialClientProviderFactory;
import com.ss.android.application.social.utils.SocialHelperFactory;
import com.ss.android.application.social.utils.UserInfoFactory;
import com.ss.android.buzz.login.BuzzLoginFactory;
import com.ss.android.buzz.login.BuzzLoginService;
import com.ss.android.buzz.gate.FeatureGate;
import com.ss.android.framework.base.AppInfoFactory;
import com.ss.android.framework.retrofit.NetworkClientHolder;
import com.ss.android.framework.retrofit.UtilityProvidesFactory;
import com.ss.android.framework.app.AppInfo;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

import java.util.Collections;
import java.util.Map;

/**
 * Implements AppComponent, whose inject(BaseApplication) entry point is delegated to
 * injectApplication. All state lives in the fields below and is assigned only in initialize, so it
 * is fixed once the constructor returns.
 */
public final class DaggerAppComponent implements com.ss.android.AppComponent {
  /**
   * Copied from the builder in initialize. build() guarantees it is non-null, and socialUtils()
   * passes it to SocialAccountInitializer.
   */
  private BaseApplication application;

  /**
   * Each builder provider below is keyed by a class in activityInjectorMap or
   * supportFragmentInjectorMap. Unlike the later providers, these are not memoized, so every get()
   * yields a fresh subcomponent builder.
   */
  private javax.inject.Provider<MainPageActivityModule.MainPageSubcomponent.Builder> bottomTabMainActivityProvider;

  private javax.inject.Provider<FeedActivityModule.FeedSubcomponent.Builder> feedBuilderProvider;

  private javax.inject.Provider<SubscribeActivityModule.SubscribeSubcomponent.Builder> subscribeBuilderProvider;

  private javax.inject.Provider<DiscoveryActivityModule.DiscoverySubcomponent.Builder> discoveryBuilderProvider;

  private javax.inject.Provider<NativeProfileFragmentModule.NativeProfileFragmentSubcomponent.Builder> nativeProfileFragmentBuilderProvider;

  private javax.inject.Provider<NativeProfileActivityModule.NativeProfileSubcomponent.Builder> nativeProfileBuilderProvider;

  /**
   * Providers from here on are wrapped by DoubleCheck.provider in initialize, so each of them hands out
   * one shared instance.
   */
  private javax.inject.Provider<AppInfo> appInfoProvider;

  private javax.inject.Provider<FeatureGate> buzzProvider;

  private javax.inject.Provider<NetworkClient> retrofitProvider;

  private javax.inject.Provider<BuzzLoginService> buzzLoginProvider;

  /**
   * Raw factory for SocialAccountManager, built from buzzLoginProvider and a LoginServiceFactory.
   * Only socialAccountProvider, which wraps it in DoubleCheck, memoizes the result, and
   * socialUtils() reads through that wrapper.
   */
  private SocialAccountManagerFactory socialAccountHelper;

  private javax.inject.Provider<SocialAccountManager> socialAccountProvider;

  private javax.inject.Provider<UserInfo> userInfoProvider;

  private javax.inject.Provider<AccountManager> socialHelperProvider;

  private javax.inject.Provider<ContactsPermissionHandler> contactsPermissionHandlerProvider;

  private javax.inject.Provider<PlaceholderClientImpl> basicClientProvider;

  private javax.inject.Provider<AccountConfigProvider> clientCredentialsProvider;

  private javax.inject.Provider<EmailClientImpl> emailClientProvider;

  private javax.inject.Provider<AccountClientFactory> socialClientProvider;

  private javax.inject.Provider<RegionCodeSettings> accountSettingsProvider;

  /**
   * Entry point called with the application. It delegates to injectApplication, which fills the
   * application's dispatching injectors.
   */
  @Override
  public void inject(BaseApplication instance) {
    injectApplication(instance);
  }

  /**
   * Private so that components are created only through AppComponentBuilder.build(), which
   * validates the builder before initialize reads it.
   */
  private DaggerAppComponent(AppComponentBuilder builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh builder. Callers must seed the BaseApplication, either with seedInstance or
   * with AndroidInjector.Builder.create, which seeds and then builds. Otherwise build() throws
   * IllegalStateException.
   */
  public static AppComponent.Builder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Only BottomTabMainActivity is mapped, so the activity injector can build a subcomponent for
   * that activity class alone; any other activity finds no factory.
   */
  private Map<Class<? extends Activity>, javax.inject.Provider<AndroidInjector.Factory<? extends Activity>>>
      activityInjectorMap() {
    // The raw Provider cast is needed because Provider<MainPageSubcomponent.Builder> is not a
    // subtype of Provider<AndroidInjector.Factory<? extends Activity>> under Java generics, even
    // though the builder is such a factory.
    return Collections.<Class<? extends Activity>, javax.inject.Provider<AndroidInjector.Factory<? extends Activity>>>
        singletonMap(BottomTabMainActivity.class, (javax.inject.Provider) bottomTabMainActivityProvider);
  }

  /**
   * Creates a new DispatchingAndroidInjector over a freshly built map on each call.
   * injectAppMembers calls it once per injection.
   */
  private DispatchingAndroidInjector<Activity> activityInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(activityInjectorMap());
  }

  /**
   * Empty map: the broadcast-receiver injector has no factory for any class. The same holds for
   * the framework-fragment, service and content-provider injectors below.
   */
  private DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends BroadcastReceiver>, javax.inject.Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>emptyMap());
  }

  private DispatchingAndroidInjector<Fragment> fragmentInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Fragment>, javax.inject.Provider<AndroidInjector.Factory<? extends Fragment>>>emptyMap());
  }

  private DispatchingAndroidInjector<Service> serviceInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Service>, javax.inject.Provider<AndroidInjector.Factory<? extends Service>>>emptyMap());
  }

  private DispatchingAndroidInjector<ContentProvider> contentProviderInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends ContentProvider>, javax.inject.Provider<AndroidInjector.Factory<? extends ContentProvider>>>emptyMap());
  }

  /**
   * Keys five support-fragment classes to their subcomponent builder providers, and
   * newMapBuilder(5) is sized for exactly these entries. Because the key type is Class<? extends
   * androidx Fragment>, ProfilePage must itself be an androidx Fragment for this map to
   * type-check.
   */
  private Map<Class<? extends androidx.fragment.app.Fragment>, javax.inject.Provider<AndroidInjector.Factory<? extends androidx.fragment.app.Fragment>>> supportFragmentInjectorMap() {
    return dagger.internal.MapBuilder.<Class<? extends androidx.fragment.app.Fragment>, javax.inject.Provider<AndroidInjector.Factory<? extends androidx.fragment.app.Fragment>>>newMapBuilder(5)
        .put(ArticleFeedFragment.class, (javax.inject.Provider)feedBuilderProvider)
        .put(SubscribeSourceFragment.class, (javax.inject.Provider)subscribeBuilderProvider)
        .put(DiscoveryListFragment.class, (javax.inject.Provider)discoveryBuilderProvider)
        .put(NativePostsFragment.class, (javax.inject.Provider)nativeProfileFragmentBuilderProvider)
        .put(ProfilePage.class, (javax.inject.Provider)nativeProfileBuilderProvider)
        .build();
  }

  /**
   * Wraps the five-entry map. When the dispatcher injects a fragment, it looks up the fragment's
   * class, seeds the mapped builder with the fragment, then builds and runs the subcomponent.
   */
  private DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(supportFragmentInjectorMap());
  }

  /**
   * Assignment order matters because each factory captures the provider field's value at the
   * moment it is called. For example, buzzLoginProvider needs appInfoProvider, buzzProvider and
   * retrofitProvider assigned first; otherwise it would capture null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppComponentBuilder builder) {
    // These anonymous providers create inner builders bound to this component instance. Because
    // get() is not cached, two fragments of the same class receive separate subcomponents.
    this.bottomTabMainActivityProvider = 
        new javax.inject.Provider<MainPageActivityModule.MainPageSubcomponent.Builder>() {
          @Override
          public MainPageActivityModule.MainPageSubcomponent.Builder get() {
            return new MainPageSubcomponentBuilder();
          }
        };
    this.feedBuilderProvider = 
        new javax.inject.Provider<FeedActivityModule.FeedSubcomponent.Builder>() {
          @Override
          public FeedActivityModule.FeedSubcomponent.Builder get() {
            return new FeedSubcomponentBuilder();
          }
        };
    this.subscribeBuilderProvider = 
        new javax.inject.Provider<SubscribeActivityModule.SubscribeSubcomponent.Builder>() {
          @Override
          public SubscribeActivityModule.SubscribeSubcomponent.Builder get() {
            return new SubscribeSubcomponentBuilder();
          }
        };
    this.discoveryBuilderProvider = 
        new javax.inject.Provider<DiscoveryActivityModule.DiscoverySubcomponent.Builder>() {
          @Override
          public DiscoveryActivityModule.DiscoverySubcomponent.Builder get() {
            return new DiscoverySubcomponentBuilder();
          }
        };
    this.nativeProfileFragmentBuilderProvider = 
        new javax.inject.Provider<NativeProfileFragmentModule.NativeProfileFragmentSubcomponent.Builder>() {
          @Override
          public NativeProfileFragmentModule.NativeProfileFragmentSubcomponent.Builder get() {
            return new NativeProfileFragmentSubcomponentBuilder();
          }
        };
    this.nativeProfileBuilderProvider = 
        new javax.inject.Provider<NativeProfileActivityModule.NativeProfileSubcomponent.Builder>() {
          @Override
          public NativeProfileActivityModule.NativeProfileSubcomponent.Builder get() {
            return new NativeProfileSubcomponentBuilder();
          }
        };
    // Non-null here, because build() throws before reaching the constructor when no application
    // was seeded.
    this.application = builder.application;
    // DoubleCheck defers the factory's get() until the first request and returns the same object
    // afterwards, so none of these app-level objects is created during initialize itself.
    this.appInfoProvider = dagger.internal.DoubleCheck.provider(AppInfoFactory.getInstance());
    this.buzzProvider =
        dagger.internal.DoubleCheck.provider(
            BuzzServiceFactory.create());
    // Uses the builder's NetworkClientHolder; the builder's build() has already filled in a default when none
    // was given.
    this.retrofitProvider =
        dagger.internal.DoubleCheck.provider(
            UtilityProvidesFactory.create(
                builder.retrofitModule));
    // Depends on the memoized appInfo, buzz and retrofit providers, so the login service shares
    // their single instances. The SocialAccountServiceFactory argument is passed unwrapped.
    this.buzzLoginProvider =
        dagger.internal.DoubleCheck.provider(
            BuzzLoginFactory.create(
                appInfoProvider,
                buzzProvider,
                SocialAccountServiceFactory.create(),
                retrofitProvider));
    this.socialAccountHelper = SocialAccountManagerFactory.create(
      buzzLoginProvider,
      LoginServiceFactory.create());
    this.socialAccountProvider = dagger.internal.DoubleCheck.provider(socialAccountHelper);
    // The eight providers from here on take no dependencies from this component. Each factory
    // comes from getInstance, instanceInitializationHelper or create and is memoized, and together
    // with socialAccountProvider they supply socialUtils().
    this.userInfoProvider = dagger.internal.DoubleCheck.provider(
      UserInfoFactory.getInstance());
    this.socialHelperProvider = dagger.internal.DoubleCheck.provider(
      SocialHelperFactory.getInstance());
    this.contactsPermissionHandlerProvider = dagger.internal.DoubleCheck.provider(
            ContactsPermissionHandlerFactory.instanceInitializationHelper());
    this.basicClientProvider = dagger.internal.DoubleCheck.provider(
            BasicClientFactory.getInstance());
    this.clientCredentialsProvider = dagger.internal.DoubleCheck.provider(
            ClientCredentialsFactory.instanceInitializationHelper());
    this.emailClientProvider = dagger.internal.DoubleCheck.provider(
            EmailClientFactory.getInstance());
    this.socialClientProvider = dagger.internal.DoubleCheck.provider(
            SocialClientProviderFactory.instanceInitializationHelper());
    this.accountSettingsProvider = dagger.internal.DoubleCheck.provider(
            AccountSettingsFactory.create());
  }

  /**
   * Public counterpart of inject that returns nothing; the member injection itself happens in
   * injectAppMembers.
   */
  public void injectApplication(BaseApplication application) {
    injectAppMembers(application);
  }

  /**
   * Builds a new SocialAccountInitializer on every call, but its ten arguments are the seeded
   * application and nine memoized instances, so repeated calls share the same dependencies. The
   * first call triggers creation of any instance not yet built, including the login chain behind
   * socialAccountProvider.
   */
  public SocialAccountInitializer socialUtils() {
    return new SocialAccountInitializer(
        application,
        socialAccountProvider.get(),
        userInfoProvider.get(),
        socialHelperProvider.get(),
        contactsPermissionHandlerProvider.get(),
        basicClientProvider.get(),
        clientCredentialsProvider.get(),
        emailClientProvider.get(),
        socialClientProvider.get(),
        accountSettingsProvider.get()
    );
  }

  /**
   * Installs the five framework dispatching injectors, marks the application as injected, then
   * sets the support-fragment injector. Each dispatcher is rebuilt from its map, so injecting the
   * same application twice assigns new dispatchers.
   */
  private BaseApplication injectAppMembers(BaseApplication instance) {
    dagger.android.DaggerApplication_MembersInjector.injectActivityInjector(instance, activityInjector());
    dagger.android.DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, broadcastReceiverInjector());
    dagger.android.DaggerApplication_MembersInjector.injectFragmentInjector(instance, fragmentInjector());
    dagger.android.DaggerApplication_MembersInjector.injectServiceInjector(instance, serviceInjector());
    dagger.android.DaggerApplication_MembersInjector.injectContentProviderInjector(instance, contentProviderInjector());
    // setInjected flags the application, so that DaggerApplication's own check for pending
    // injection does not run inject again.
    dagger.android.DaggerApplication_MembersInjector.injectSetInjected(instance);
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjector());
    return instance;
  }

  /**
   * Static builder that holds the seeded application and the NetworkClientHolder, which initialize
   * passes to UtilityProvidesFactory.
   */
  private static final class AppComponentBuilder extends AppComponent.Builder {
    private NetworkClientHolder retrofitModule;

    private BaseApplication application;

    @Override
    public AppComponent build() {
      // A missing holder is replaced with a new NetworkClientHolder, whereas a missing application
      // is an error. So seeding the application is the only step required before build().
      if (retrofitModule == null) {
        this.retrofitModule = new NetworkClientHolder();
      }
      if (application == null) {
        throw new IllegalStateException(BaseApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public void seedInstance(BaseApplication instance) {
      // Passed through checkNotNull before being stored.
      this.application = dagger.internal.Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Inner (non-static) builder created by bottomTabMainActivityProvider. The activity dispatcher
   * seeds it with the activity and calls build(), which throws when nothing was seeded.
   */
  private final class MainPageSubcomponentBuilder extends MainPageActivityModule.MainPageSubcomponent.Builder {
    private BottomTabMainActivity mainPage;

    @Override
    public MainPageActivityModule.MainPageSubcomponent build() {
      if (mainPage == null) {
        throw new IllegalStateException(BottomTabMainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainPageSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BottomTabMainActivity instance) {
      this.mainPage = dagger.internal.Preconditions.checkNotNull(instance);
    }
  }

  /**
   * The constructor ignores the builder, and inject delegates to an injector with no body, so the
   * activity is accepted but none of its fields change.
   */
  private final class MainPageSubcomponentImpl implements MainPageActivityModule.MainPageSubcomponent {
    private MainPageSubcomponentImpl(MainPageSubcomponentBuilder builder) {
    }

    @Override
    public void inject(BottomTabMainActivity instance) {
      injectMainPage(instance);
    }

    public void injectMainPage(BottomTabMainActivity bottomTabMainActivity) {
    }
  }

  /**
   * Follows the same seed-then-build contract as MainPageSubcomponentBuilder, for
   * ArticleFeedFragment instances reached through feedBuilderProvider.
   */
  private final class FeedSubcomponentBuilder extends FeedActivityModule.FeedSubcomponent.Builder {
    private ArticleFeedFragment feed;

    @Override
    public FeedActivityModule.FeedSubcomponent build() {
      if (feed == null) {
        throw new IllegalStateException(ArticleFeedFragment.class.getCanonicalName() + " must be set");
      }
      return new FeedSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ArticleFeedFragment instance) {
      this.feed = dagger.internal.Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Keeps no state from its builder. injectFeed has no body, so a feed fragment passes through
   * injection unchanged.
   */
  private final class FeedSubcomponentImpl implements FeedActivityModule.FeedSubcomponent {
    private FeedSubcomponentImpl(FeedSubcomponentBuilder builder) {
    }

    @Override
    public void inject(ArticleFeedFragment instance) {
      injectFeed(instance);
    }

    public void injectFeed(ArticleFeedFragment articleFeedFragment) {
    }
  }

  /**
   * Built by subscribeBuilderProvider for SubscribeSourceFragment. build() throws
   * IllegalStateException naming that class if seedInstance was skipped.
   */
  private final class SubscribeSubcomponentBuilder extends SubscribeActivityModule.SubscribeSubcomponent.Builder {
    private SubscribeSourceFragment subscribe;

    @Override
    public SubscribeActivityModule.SubscribeSubcomponent build() {
      if (subscribe == null) {
        throw new IllegalStateException(SubscribeSourceFragment.class.getCanonicalName() + " must be set");
      }
      return new SubscribeSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SubscribeSourceFragment instance) {
      this.subscribe = dagger.internal.Preconditions.checkNotNull(instance);
    }
  }

  /**
   * The builder argument is discarded, so the subcomponent does not retain the seeded fragment.
   */
  private final class SubscribeSubcomponentImpl implements SubscribeActivityModule.SubscribeSubcomponent {
    private SubscribeSubcomponentImpl(SubscribeSubcomponentBuilder builder) {
    }

    @Override
    public void inject(SubscribeSourceFragment instance) {
      injectSubscribe(instance);
    }

    /**
     * Empty: no fields of SubscribeSourceFragment are injected.
     */
    public void injectSubscribe(SubscribeSourceFragment subscribeSourceFragment) {
    }
  }

  /**
   * Built by discoveryBuilderProvider for DiscoveryListFragment. seedInstance already rejects null
   * through checkNotNull, so the null check in build() only catches a missing seed.
   */
  private final class DiscoverySubcomponentBuilder extends DiscoveryActivityModule.DiscoverySubcomponent.Builder {
    private DiscoveryListFragment discovery;

    @Override
    public DiscoveryActivityModule.DiscoverySubcomponent build() {
      if (discovery == null) {
        throw new IllegalStateException(DiscoveryListFragment.class.getCanonicalName() + " must be set");
      }
      return new DiscoverySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DiscoveryListFragment instance) {
      this.discovery = dagger.internal.Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds nothing, and injectDiscovery has no body, so the fields of DiscoveryListFragment stay as
   * they are.
   */
  private final class DiscoverySubcomponentImpl implements DiscoveryActivityModule.DiscoverySubcomponent {
    private DiscoverySubcomponentImpl(DiscoverySubcomponentBuilder builder) {
    }

    @Override
    public void inject(DiscoveryListFragment instance) {
      injectDiscovery(instance);
    }

    public void injectDiscovery(DiscoveryListFragment discoveryListFragment) {
    }
  }

  /**
   * Built by nativeProfileFragmentBuilderProvider for NativePostsFragment, the fourth key of the
   * support-fragment map. It follows the same null-seed rules as the other builders.
   */
  private final class NativeProfileFragmentSubcomponentBuilder extends NativeProfileFragmentModule.NativeProfileFragmentSubcomponent.Builder {
    private NativePostsFragment nativeProfileFragment;

    @Override
    public NativeProfileFragmentModule.NativeProfileFragmentSubcomponent build() {
      if (nativeProfileFragment == null) {
        throw new IllegalStateException(NativePostsFragment.class.getCanonicalName() + " must be set");
      }
      return new NativeProfileFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(NativePostsFragment instance) {
      this.nativeProfileFragment = dagger.internal.Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Discards its builder. injectNativeProfileFragment has no body, so injection leaves the posts
   * fragment unchanged.
   */
  private final class NativeProfileFragmentSubcomponentImpl implements NativeProfileFragmentModule.NativeProfileFragmentSubcomponent {
    private NativeProfileFragmentSubcomponentImpl(NativeProfileFragmentSubcomponentBuilder builder) {
    }

    @Override
    public void inject(NativePostsFragment instance) {
      injectNativeProfileFragment(instance);
    }

    public void injectNativeProfileFragment(NativePostsFragment nativePostsFragment) {
    }
  }

  /**
   * Built by nativeProfileBuilderProvider for ProfilePage, which is keyed in the support-fragment
   * map, not in activityInjectorMap.
   */
  private final class NativeProfileSubcomponentBuilder extends NativeProfileActivityModule.NativeProfileSubcomponent.Builder {
    private ProfilePage nativeProfile;

    @Override
    public NativeProfileActivityModule.NativeProfileSubcomponent build() {
      if (nativeProfile == null) {
        throw new IllegalStateException(ProfilePage.class.getCanonicalName() + " must be set");
      }
      return new NativeProfileSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ProfilePage instance) {
      this.nativeProfile = dagger.internal.Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Like the other subcomponents, it keeps no reference to its builder, and injectNativeProfile
   * leaves the fields of ProfilePage untouched.
   */
  private final class NativeProfileSubcomponentImpl implements NativeProfileActivityModule.NativeProfileSubcomponent {
    private NativeProfileSubcomponentImpl(NativeProfileSubcomponentBuilder builder) {
    }

    @Override
    public void inject(ProfilePage instance) {
      injectNativeProfile(instance);
    }

    public void injectNativeProfile(ProfilePage profilePage) {
    }
  }
}
