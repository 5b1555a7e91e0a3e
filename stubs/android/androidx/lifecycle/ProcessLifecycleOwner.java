// Stand-in for AndroidX lifecycle-process's androidx.lifecycle.ProcessLifecycleOwner: the lifecycle of
// the whole app, STARTED while any of its activities is started and back to CREATED (ON_STOP) when the
// last one stops.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner newInstance = new ProcessLifecycleOwner();

    private LifecycleRegistry registry = new LifecycleRegistry(this);
    private Application application;
    private int startedCounter;

    private ProcessLifecycleOwner() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public static LifecycleOwner get() {
        return newInstance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    /**
     * What the library's start-up initializer does when the process starts: follow the activities of
     * the app. Here each FragmentActivity calls it from onCreate. Another Application object is
     * another run of the app (a new test under Robolectric), which starts again from CREATED.
     */
    public static void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (newInstance.application != app) {
            newInstance.attach(app);
        }
    }

    private void attach(Application app) {
        if (application != null) {
            registry = new LifecycleRegistry(this);
            registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
        application = app;
        startedCounter = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityStarted();
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStopped();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void activityStarted() {
        startedCounter++;
        if (startedCounter == 1) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    private void activityStopped() {
        startedCounter--;
        if (startedCounter == 0) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }
}
