/*
 * Defines the Dagger component tree for the app. SingletonC is the root. Each builder module
 * registers one subcomponent and binds that subcomponent's nested Builder to the matching Hilt
 * builder interface. Together they form the chain SingletonC to ServiceC and ActivityRetainedC,
 * ActivityRetainedC to ActivityC and ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC
 * to ViewWithFragmentC. Every component also implements its listed injector and entry-point
 * interfaces, and Dagger implements their abstract methods on that component. A child sees its
 * ancestors' bindings, so moving a builder module to another component changes which bindings its
 * subcomponent can reach.
 */
package com.dortedex.smartisland;

import com.dortedex.smartisland.di.AppModule;
import com.dortedex.smartisland.di.SmartIslandRepositoriesEntryPoint;
import com.dortedex.smartisland.receiver.AutostartReceiver_GeneratedInjector;
import com.dortedex.smartisland.service.SmartIslandNotificationListenerService_GeneratedInjector;
import com.dortedex.smartisland.service.SmartIslandOverlayService_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * The private constructor keeps this class from being instantiated, so it serves only as a
 * namespace for the nested modules and components.
 */
public final class SmartIslandApp_HiltComponents {
  private SmartIslandApp_HiltComponents() {
  }

  @dagger.Module(
      subcomponents = SmartIslandApp_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(SmartIslandApp_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Same pattern for ActivityRetainedC, which is the parent of both the activity and the
   * view-model components.
   */
  @dagger.Module(
      subcomponents = SmartIslandApp_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        SmartIslandApp_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Root component, annotated with both the jakarta and the javax Singleton so that bindings in it
   * may carry either scope annotation. Of its five modules, only the two builder modules make
   * subcomponents reachable, namely ServiceC and ActivityRetainedC. Each supertype interface adds
   * methods that Dagger implements here, for example injectSmartIslandApp.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          SmartIslandApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          SmartIslandApp_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements SmartIslandApp_GeneratedInjector,
      SmartIslandRepositoriesEntryPoint,
      AutostartReceiver_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Installed in ActivityRetainedC rather than SingletonC, so an ActivityC can only be built from
   * inside a retained component.
   */
  @dagger.Module(
      subcomponents = SmartIslandApp_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(SmartIslandApp_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, which makes view-model components siblings of activity
   * components under the same retained parent.
   */
  @dagger.Module(
      subcomponents = SmartIslandApp_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(
        SmartIslandApp_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so ViewC is a child of ActivityC and sees its bindings.
   */
  @dagger.Module(
      subcomponents = SmartIslandApp_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(SmartIslandApp_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC as well, which makes FragmentC the other child of ActivityC.
   */
  @dagger.Module(
      subcomponents = SmartIslandApp_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(SmartIslandApp_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, forming the deepest level of the tree.
   */
  @dagger.Module(
      subcomponents = SmartIslandApp_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
        SmartIslandApp_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * Carries no scope annotation, so no binding inside it can be scoped to it. Its two injector
   * interfaces let both services receive their fields through this component.
   */
  @Subcomponent
  public abstract static class ServiceC implements SmartIslandNotificationListenerService_GeneratedInjector,
      SmartIslandOverlayService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          SmartIslandApp_HiltComponents.ActivityCBuilderModule.class,
          SmartIslandApp_HiltComponents.ViewModelCBuilderModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Implements MainActivity_GeneratedInjector, so MainActivity's two repositories are resolved
   * here. Their bindings must therefore be reachable from this component or one of its ancestors.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          SmartIslandApp_HiltComponents.FragmentCBuilderModule.class,
          SmartIslandApp_HiltComponents.ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Installs only the view-model factory module and no builder module, so nothing is built beneath
   * it.
   */
  @Subcomponent(
      modules = HiltWrapper_HiltViewModelFactory_ViewModelModule.class
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Has no modules of its own; everything it provides comes from ActivityC and the components
   * above it.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Adds only the builder module for ViewWithFragmentC on top of what ActivityC provides.
   */
  @Subcomponent(
      modules = SmartIslandApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf with no modules, sitting beneath FragmentC.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
