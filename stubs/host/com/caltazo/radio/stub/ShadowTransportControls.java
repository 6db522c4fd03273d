/* Host stand-in for the system's media-session service: under Robolectric nothing carries a
 * MediaController's transport controls to the MediaSession they name. This shadow hands each
 * command to the session that Host registered for the controller's token, through the session's
 * own dispatch, as the system would. (The session's state already reaches compat controllers
 * through the support library's in-process session binder.) */
package com.caltazo.radio.stub;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaController.TransportControls.class)
public class ShadowTransportControls {

    static final Map<MediaSession.Token, MediaSession> SESSIONS = new ConcurrentHashMap<>();

    @RealObject
    private MediaController.TransportControls realControls;

    private void dispatch(String method, ClassParameter<?>... args) {
        MediaController controller = ReflectionHelpers.getField(realControls, "this$0");
        MediaSession session = SESSIONS.get(controller.getSessionToken());
        if (session == null) {
            return;
        }
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
        all[0] = ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                new MediaSessionManager.RemoteUserInfo(controller.getPackageName(), Process.myPid(), Process.myUid()));
        System.arraycopy(args, 0, all, 1, args.length);
        ReflectionHelpers.callInstanceMethod(session, method, all);
    }

    @Implementation
    protected void play() {
        dispatch("dispatchPlay");
    }

    @Implementation
    protected void pause() {
        dispatch("dispatchPause");
    }

    @Implementation
    protected void stop() {
        dispatch("dispatchStop");
    }

    @Implementation
    protected void skipToNext() {
        dispatch("dispatchNext");
    }

    @Implementation
    protected void skipToPrevious() {
        dispatch("dispatchPrevious");
    }

    @Implementation
    protected void playFromMediaId(String mediaId, Bundle extras) {
        dispatch("dispatchPlayFromMediaId", ClassParameter.from(String.class, mediaId), ClassParameter.from(Bundle.class, extras));
    }

    @Implementation
    protected void playFromSearch(String query, Bundle extras) {
        dispatch("dispatchPlayFromSearch", ClassParameter.from(String.class, query), ClassParameter.from(Bundle.class, extras));
    }
}
