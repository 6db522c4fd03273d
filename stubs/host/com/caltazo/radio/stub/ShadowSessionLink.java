/* Host stand-in for the system's media-session service, the session side: under Robolectric a
 * MediaSession's metadata reaches no MediaController. This shadow hands each new metadata to the
 * controllers of the same session (ShadowControllerLink keeps them), as the system would. */
package com.caltazo.radio.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(MediaSession.class)
public class ShadowSessionLink extends ShadowMediaSession {

    @RealObject
    private MediaSession session;

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        reflector(SessionReflector.class, session).setMetadata(metadata);
        for (MediaController controller : ShadowControllerLink.controllersOf(session.getSessionToken())) {
            ShadowMediaController shadow = Shadow.extract(controller);
            shadow.setMetadata(metadata);
            shadow.executeOnMetadataChanged(metadata);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);
    }
}
