/* Host stand-in for the system's media-session service, the controller side: keeps each
 * MediaController made for a session token, so ShadowSessionLink can reach them. */
package com.caltazo.radio.stub;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

@Implements(MediaController.class)
public class ShadowControllerLink extends ShadowMediaController {

    private static final List<MediaController> CONTROLLERS = new ArrayList<>();

    @RealObject
    private MediaController controller;

    @Override
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        synchronized (CONTROLLERS) {
            // Unlike the framework, every controller built here is kept in this static list and
            // never dropped, so controllersOf finds it by token.
            CONTROLLERS.add(controller);
        }
    }

    static List<MediaController> controllersOf(MediaSession.Token token) {
        List<MediaController> found = new ArrayList<>();
        synchronized (CONTROLLERS) {
            for (MediaController controller : CONTROLLERS) {
                if (token.equals(controller.getSessionToken())) found.add(controller);
            }
        }
        return found;
    }
}
