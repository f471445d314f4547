package com.dorvatia.love.common.base;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.zaltatro.common.listener.StateListener;
import com.zaltatro.common.listener.group.ListenerGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment's lifecycle listeners are told each step as it happens: pause when the fragment
 * pauses, resume when it resumes, as the group's notifyPause and notifyResume say.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void listenersArePausedAndResumedWithTheFragment() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        BaseFragment fragment = new BaseFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        final List<String> seen = new ArrayList<>();
        // The group offers no way in, so the listener goes straight into its list.
        Field helper = BaseFragment.class.getDeclaredField("lifecycleHelper");
        helper.setAccessible(true);
        Field listeners = ListenerGroup.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ListenerGroup group = (ListenerGroup) helper.get(fragment);
        @SuppressWarnings("unchecked")
        List<StateListener> list = (List<StateListener>) listeners.get(group);
        list.add(new StateListener() {
            public void start() { seen.add("start"); }
            public void dispatchEvent(int id) { seen.add("event " + id); }
            public void resume() { seen.add("resume"); }
            public void pause() { seen.add("pause"); }
            public void stop() { seen.add("stop"); }
            public void destroy() { seen.add("destroy"); }
        });

        host.pause();
        host.resume();
        assertEquals("[pause, resume]", seen.toString());
        // The group's own calls do what they say.
        group.notifyPause();
        group.notifyResume();
        assertEquals("[pause, resume, pause, resume]", seen.toString());
    }
}
