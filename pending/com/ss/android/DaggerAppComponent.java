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
import com.ss.android.application.article.subscribe.SubscribedSourcesFragment;
import com.ss.android.application.social.account.SocialAccountManager;
import com.ss.android.application.social.account.client.basic.BasicClient;
import com.ss.android.application.social.account.client.contacts.ContactsPermissionHandler;
import com.ss.android.application.social.account.client.credentials.ClientCredentials;
import com.ss.android.application.social.account.client.email.EmailClient;
import com.ss.android.application.social.account.client.provider.SocialClientProvider;
import com.ss.android.application.social.account.platform.helper.SocialHelper;
import com.ss.android.application.social.account.platform.user.UserInfo;
import com.ss.android.application.social.account.settings.AccountSettings;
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
import com.ss.android.buzz.service.BuzzService;
import com.ss.android.framework.base.AppInfoFactory;
import com.ss.android.framework.retrofit.RetrofitClientFactory;
import com.ss.android.framework.retrofit.RetrofitModule;
import com.ss.android.utils.AppInfo;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

import java.util.Collections;
import java.util.Map;

/**
 * App-wide component; every provider is created once in initialize and shared by all injections.
 */
public final class DaggerAppComponent implements com.ss.android.AppComponent {
  private BaseApplication application;

  /**
   * The six builder providers return a new subcomponent builder on each call, so no state is
   * shared between injected screens.
   */
  private javax.a.a_2<MainPageActivityModule.MainPageSubcomponent.Builder> bottomTabMainActivityProvider;

  private javax.a.a_2<FeedActivityModule.FeedSubcomponent.Builder> feedBuilderProvider;

  private javax.a.a_2<SubscribeActivityModule.SubscribeSubcomponent.Builder> subscribeBuilderProvider;

  private javax.a.a_2<DiscoveryActivityModule.DiscoverySubcomponent.Builder> discoveryBuilderProvider;

  private javax.a.a_2<NativeProfileFragmentModule.NativeProfileFragmentSubcomponent.Builder> nativeProfileFragmentBuilderProvider;

  private javax.a.a_2<NativeProfileActivityModule.NativeProfileSubcomponent.Builder> nativeProfileBuilderProvider;

  /**
   * Providers from here on are wrapped by dagger.a.b_2.a in initialize, so each of them hands out
   * one shared instance.
   */
  private javax.a.a_2<AppInfo> appInfoProvider;

  private javax.a.a_2<BuzzService> buzzProvider;

  private javax.a.a_2<NetworkClient> retrofitProvider;

  private javax.a.a_2<BuzzLoginService> buzzLoginProvider;

  /**
   * Kept as a raw factory so it can be wrapped into socialAccountProvider below.
   */
  private SocialAccountManagerFactory socialAccountHelper;

  private javax.a.a_2<SocialAccountManager> socialAccountProvider;

  private javax.a.a_2<UserInfo> userInfoProvider;

  private javax.a.a_2<SocialHelper> socialHelperProvider;

  private javax.a.a_2<ContactsPermissionHandler> contactsPermissionHandlerProvider;

  private javax.a.a_2<BasicClient> basicClientProvider;

  private javax.a.a_2<ClientCredentials> clientCredentialsProvider;

  private javax.a.a_2<EmailClient> emailClientProvider;

  private javax.a.a_2<SocialClientProvider> socialClientProvider;

  private javax.a.a_2<AccountSettings> accountSettingsProvider;

  @Override
  public void inject(Object instance) {
    // Only a BaseApplication is accepted; any other type fails the cast with ClassCastException.
    injectApplication((BaseApplication) instance);
  }

  private DaggerAppComponent(AppComponentBuilder builder) {
    initialize(builder);
  }

  public static AppComponent.Builder builder() {
    return new AppComponentBuilder();
  }

  private Map<Class<? extends Activity>, javax.a.a_2<AndroidInjector.Factory<? extends Activity>>>
      activityInjectorMap() {
    // BottomTabMainActivity is the only activity with an injector; any other activity class has no
    // entry in this map.
    return Collections.<Class<? extends Activity>, javax.a.a_2<AndroidInjector.Factory<? extends Activity>>>
        singletonMap(BottomTabMainActivity.class, (javax.a.a_2) bottomTabMainActivityProvider);
  }

  private DispatchingAndroidInjector<Activity> activityInjector() {
    return dagger.android.d.a(activityInjectorMap());
  }

  private DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
    // No broadcast receiver, platform fragment, service or content provider has an injector, so
    // these maps are empty.
    return dagger.android.d.a(Collections.<Class<? extends BroadcastReceiver>, javax.a.a_2<AndroidInjector.Factory<? extends BroadcastReceiver>>>emptyMap());
  }

  private DispatchingAndroidInjector<Fragment> fragmentInjector() {
    return dagger.android.d.a(Collections.<Class<? extends Fragment>, javax.a.a_2<AndroidInjector.Factory<? extends Fragment>>>emptyMap());
  }

  private DispatchingAndroidInjector<Service> serviceInjector() {
    return dagger.android.d.a(Collections.<Class<? extends Service>, javax.a.a_2<AndroidInjector.Factory<? extends Service>>>emptyMap());
  }

  private DispatchingAndroidInjector<ContentProvider> contentProviderInjector() {
    return dagger.android.d.a(Collections.<Class<? extends ContentProvider>, javax.a.a_2<AndroidInjector.Factory<? extends ContentProvider>>>emptyMap());
  }

  private Map<Class<? extends androidx.fragment.app.Fragment>, javax.a.a_2<AndroidInjector.Factory<? extends androidx.fragment.app.Fragment>>> supportFragmentInjectorMap() {
    // The 5 is the expected number of entries and must match the five puts below.
    return dagger.a.d.a(5)
        .a(ArticleFeedFragment.class, (javax.a.a_2)feedBuilderProvider)
        .a(SubscribedSourcesFragment.class, (javax.a.a_2)subscribeBuilderProvider)
        .a(DiscoveryListFragment.class, (javax.a.a_2)discoveryBuilderProvider)
        .a(NativePostsFragment.class, (javax.a.a_2)nativeProfileFragmentBuilderProvider)
        .a(ProfilePage.class, (javax.a.a_2)nativeProfileBuilderProvider)
        .a();
  }

  private DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
    return dagger.android.d.a(supportFragmentInjectorMap());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppComponentBuilder builder) {
    // Builder providers are set first, so the injector maps built later never see a null provider.
    this.bottomTabMainActivityProvider = 
        new javax.a.a_2<MainPageActivityModule.MainPageSubcomponent.Builder>() {
          @Override
          public MainPageActivityModule.MainPageSubcomponent.Builder b() {
            return new MainPageSubcomponentBuilder();
          }
        };
    this.feedBuilderProvider = 
        new javax.a.a_2<FeedActivityModule.FeedSubcomponent.Builder>() {
          @Override
          public FeedActivityModule.FeedSubcomponent.Builder b() {
            return new FeedSubcomponentBuilder();
          }
        };
    this.subscribeBuilderProvider = 
        new javax.a.a_2<SubscribeActivityModule.SubscribeSubcomponent.Builder>() {
          @Override
          public SubscribeActivityModule.SubscribeSubcomponent.Builder b() {
            return new SubscribeSubcomponentBuilder();
          }
        };
    this.discoveryBuilderProvider = 
        new javax.a.a_2<DiscoveryActivityModule.DiscoverySubcomponent.Builder>() {
          @Override
          public DiscoveryActivityModule.DiscoverySubcomponent.Builder b() {
            return new DiscoverySubcomponentBuilder();
          }
        };
    this.nativeProfileFragmentBuilderProvider = 
        new javax.a.a_2<NativeProfileFragmentModule.NativeProfileFragmentSubcomponent.Builder>() {
          @Override
          public NativeProfileFragmentModule.NativeProfileFragmentSubcomponent.Builder b() {
            return new NativeProfileFragmentSubcomponentBuilder();
          }
        };
    this.nativeProfileBuilderProvider = 
        new javax.a.a_2<NativeProfileActivityModule.NativeProfileSubcomponent.Builder>() {
          @Override
          public NativeProfileActivityModule.NativeProfileSubcomponent.Builder b() {
            return new NativeProfileSubcomponentBuilder();
          }
        };
    // Set before the providers, because socialUtils passes it to SocialAccountInitializer along
    // with them.
    this.application = builder.application;
    this.appInfoProvider = dagger.a.b_2.a(AppInfoFactory.getInstance());
    this.buzzProvider =
        dagger.a.b_2.a(
            BuzzServiceFactory.instanceInitializationHelper());
    // Uses the builder's RetrofitModule; the builder's b has already filled in a default when none
    // was given.
    this.retrofitProvider =
        dagger.a.b_2.a(
            RetrofitClientFactory.instanceInitializationHelper(
                builder.retrofitModule));
    // Uses appInfo, buzz and retrofit providers, so those three must be assigned first.
    this.buzzLoginProvider =
        dagger.a.b_2.a(
            BuzzLoginFactory.create(
                appInfoProvider,
                buzzProvider,
                SocialAccountServiceFactory.instanceInitializationHelper(),
                retrofitProvider));
    // Depends on buzzLoginProvider, so this step must come after it.
    this.socialAccountHelper = SocialAccountManagerFactory.create(
      buzzLoginProvider,
      LoginServiceFactory.instanceInitializationHelper());
    this.socialAccountProvider = dagger.a.b_2.a(socialAccountHelper);
    this.userInfoProvider = dagger.a.b_2.a(
      UserInfoFactory.getInstance());
    this.socialHelperProvider = dagger.a.b_2.a(
      SocialHelperFactory.getInstance());
    this.contactsPermissionHandlerProvider = dagger.a.b_2.a(
            ContactsPermissionHandlerFactory.instanceInitializationHelper());
    this.basicClientProvider = dagger.a.b_2.a(
            BasicClientFactory.getInstance());
    this.clientCredentialsProvider = dagger.a.b_2.a(
            ClientCredentialsFactory.instanceInitializationHelper());
    this.emailClientProvider = dagger.a.b_2.a(
            EmailClientFactory.getInstance());
    this.socialClientProvider = dagger.a.b_2.a(
            SocialClientProviderFactory.instanceInitializationHelper());
    this.accountSettingsProvider = dagger.a.b_2.a(
            AccountSettingsFactory.create());
  }

  public void injectApplication(BaseApplication application) {
    injectAppMembers(application);
  }

  /**
   * Builds a new initializer on each call, but every provider argument returns its one shared
   * instance.
   */
  public SocialAccountInitializer socialUtils() {
    return new SocialAccountInitializer(
        application,
        socialAccountProvider.b(),
        userInfoProvider.b(),
        socialHelperProvider.b(),
        contactsPermissionHandlerProvider.b(),
        basicClientProvider.b(),
        clientCredentialsProvider.b(),
        emailClientProvider.b(),
        socialClientProvider.b(),
        accountSettingsProvider.b()
    );
  }

  /**
   * Each dispatching injector is built fresh here from the provider maps and set on the
   * application.
   */
  private BaseApplication injectAppMembers(BaseApplication instance) {
    dagger.android.c.a(instance, activityInjector());
    dagger.android.c.b(instance, broadcastReceiverInjector());
    dagger.android.c.c(instance, fragmentInjector());
    dagger.android.c.d(instance, serviceInjector());
    dagger.android.c.e(instance, contentProviderInjector());
    // Called after the five injectors above are set on the instance.
    dagger.android.c.a(instance);
    // The support-fragment injector is set last, separately from the platform injectors.
    dagger.android.support.b_2.a(instance, supportFragmentInjector());
    return instance;
  }

  private static final class AppComponentBuilder extends AppComponent.Builder {
    private RetrofitModule retrofitModule;

    private BaseApplication application;

    @Override
    public AppComponent b() {
      if (retrofitModule == null) {
        this.retrofitModule = new RetrofitModule();
      }
      if (application == null) {
        throw new IllegalStateException(BaseApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public void a(BaseApplication instance) {
      // Passed through dagger.a.f.a before being stored.
      this.application = dagger.a.f.a(instance);
    }
  }

  private final class MainPageSubcomponentBuilder extends MainPageActivityModule.MainPageSubcomponent.Builder {
    private BottomTabMainActivity mainPage;

    @Override
    public MainPageActivityModule.MainPageSubcomponent b() {
      if (mainPage == null) {
        throw new IllegalStateException(BottomTabMainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainPageSubcomponentImpl(this);
    }

    @Override
    public void a(BottomTabMainActivity instance) {
      this.mainPage = dagger.a.f.a(instance);
    }
  }

  private final class MainPageSubcomponentImpl implements MainPageActivityModule.MainPageSubcomponent {
    /**
     * The builder holds the target instance but nothing reads it; members injection has nothing to
     * set.
     */
    private MainPageSubcomponentImpl(MainPageSubcomponentBuilder builder) {
    }

    @Override
    public void inject(Object instance) {
      injectMainPage((BottomTabMainActivity) instance);
    }

    /**
     * Intentionally empty: BottomTabMainActivity has no members to inject here.
     */
    public void injectMainPage(BottomTabMainActivity bottomTabMainActivity) {
    }
  }

  private final class FeedSubcomponentBuilder extends FeedActivityModule.FeedSubcomponent.Builder {
    private ArticleFeedFragment feed;

    @Override
    public FeedActivityModule.FeedSubcomponent b() {
      if (feed == null) {
        throw new IllegalStateException(ArticleFeedFragment.class.getCanonicalName() + " must be set");
      }
      return new FeedSubcomponentImpl(this);
    }

    @Override
    public void a(ArticleFeedFragment instance) {
      this.feed = dagger.a.f.a(instance);
    }
  }

  private final class FeedSubcomponentImpl implements FeedActivityModule.FeedSubcomponent {
    private FeedSubcomponentImpl(FeedSubcomponentBuilder builder) {
    }

    @Override
    public void inject(Object instance) {
      injectFeed((ArticleFeedFragment) instance);
    }

    /**
     * Empty: no fields of ArticleFeedFragment are injected.
     */
    public void injectFeed(ArticleFeedFragment articleFeedFragment) {
    }
  }

  private final class SubscribeSubcomponentBuilder extends SubscribeActivityModule.SubscribeSubcomponent.Builder {
    private SubscribedSourcesFragment subscribe;

    @Override
    public SubscribeActivityModule.SubscribeSubcomponent b() {
      if (subscribe == null) {
        throw new IllegalStateException(SubscribedSourcesFragment.class.getCanonicalName() + " must be set");
      }
      return new SubscribeSubcomponentImpl(this);
    }

    @Override
    public void a(SubscribedSourcesFragment instance) {
      this.subscribe = dagger.a.f.a(instance);
    }
  }

  private final class SubscribeSubcomponentImpl implements SubscribeActivityModule.SubscribeSubcomponent {
    private SubscribeSubcomponentImpl(SubscribeSubcomponentBuilder builder) {
    }

    @Override
    public void inject(Object instance) {
      injectSubscribe((SubscribedSourcesFragment) instance);
    }

    /**
     * Empty: no fields of SubscribedSourcesFragment are injected.
     */
    public void injectSubscribe(SubscribedSourcesFragment subscribedSourcesFragment) {
    }
  }

  private final class DiscoverySubcomponentBuilder extends DiscoveryActivityModule.DiscoverySubcomponent.Builder {
    private DiscoveryListFragment discovery;

    @Override
    public DiscoveryActivityModule.DiscoverySubcomponent b() {
      if (discovery == null) {
        throw new IllegalStateException(DiscoveryListFragment.class.getCanonicalName() + " must be set");
      }
      return new DiscoverySubcomponentImpl(this);
    }

    @Override
    public void a(DiscoveryListFragment instance) {
      this.discovery = dagger.a.f.a(instance);
    }
  }

  private final class DiscoverySubcomponentImpl implements DiscoveryActivityModule.DiscoverySubcomponent {
    private DiscoverySubcomponentImpl(DiscoverySubcomponentBuilder builder) {
    }

    @Override
    public void inject(Object instance) {
      injectDiscovery((DiscoveryListFragment) instance);
    }

    /**
     * Empty: no fields of DiscoveryListFragment are injected.
     */
    public void injectDiscovery(DiscoveryListFragment discoveryListFragment) {
    }
  }

  private final class NativeProfileFragmentSubcomponentBuilder extends NativeProfileFragmentModule.NativeProfileFragmentSubcomponent.Builder {
    private NativePostsFragment nativeProfileFragment;

    @Override
    public NativeProfileFragmentModule.NativeProfileFragmentSubcomponent b() {
      if (nativeProfileFragment == null) {
        throw new IllegalStateException(NativePostsFragment.class.getCanonicalName() + " must be set");
      }
      return new NativeProfileFragmentSubcomponentImpl(this);
    }

    @Override
    public void a(NativePostsFragment instance) {
      this.nativeProfileFragment = dagger.a.f.a(instance);
    }
  }

  private final class NativeProfileFragmentSubcomponentImpl implements NativeProfileFragmentModule.NativeProfileFragmentSubcomponent {
    private NativeProfileFragmentSubcomponentImpl(NativeProfileFragmentSubcomponentBuilder builder) {
    }

    @Override
    public void inject(Object instance) {
      injectNativeProfileFragment((NativePostsFragment) instance);
    }

    /**
     * Empty: no fields of NativePostsFragment are injected.
     */
    public void injectNativeProfileFragment(NativePostsFragment nativePostsFragment) {
    }
  }

  private final class NativeProfileSubcomponentBuilder extends NativeProfileActivityModule.NativeProfileSubcomponent.Builder {
    private ProfilePage nativeProfile;

    @Override
    public NativeProfileActivityModule.NativeProfileSubcomponent b() {
      if (nativeProfile == null) {
        throw new IllegalStateException(ProfilePage.class.getCanonicalName() + " must be set");
      }
      return new NativeProfileSubcomponentImpl(this);
    }

    @Override
    public void a(ProfilePage instance) {
      this.nativeProfile = dagger.a.f.a(instance);
    }
  }

  private final class NativeProfileSubcomponentImpl implements NativeProfileActivityModule.NativeProfileSubcomponent {
    private NativeProfileSubcomponentImpl(NativeProfileSubcomponentBuilder builder) {
    }

    @Override
    public void inject(Object instance) {
      injectNativeProfile((ProfilePage) instance);
    }

    /**
     * Empty: no fields of ProfilePage are injected.
     */
    public void injectNativeProfile(ProfilePage profilePage) {
    }
  }
}
