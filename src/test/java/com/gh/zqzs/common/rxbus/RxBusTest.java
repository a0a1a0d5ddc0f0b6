/*
 * Checks that RxBus delivers an event posted with data only to subscribers of its type: of a
 * removed-package and an added-package event, the added-package subscriber gets just the second,
 * with its package name.
 */
package com.gh.zqzs.common.rxbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    @Test
    public void eventWithDataReachesOnlySubscribersOfItsType() {
        List<RxEvent> added = new ArrayList<>();
        Disposable subscription = RxBus.INSTANCE.toObservable(RxEvent.Type.ACTION_PACKAGE_ADDED, RxEvent.class)
                .subscribe(added::add);

        RxBus.INSTANCE.postWithData(RxEvent.Type.ACTION_PACKAGE_REMOVED, "com.example.old");
        RxBus.INSTANCE.postWithData(RxEvent.Type.ACTION_PACKAGE_ADDED, "com.example.game");
        // Idles the main looper so events delivered through it arrive before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Disposed so that later posts no longer reach this list.
        subscription.dispose();

        assertEquals(1, added.size());
        assertEquals(RxEvent.Type.ACTION_PACKAGE_ADDED, added.get(0).getType());
        assertEquals("com.example.game", added.get(0).getData());
    }
}
