/* Stand-in for ExoPlayer 2.10 (not served here): only the members this app calls. */
package com.google.android.exoplayer2;

import android.content.Context;

/** No renderers: the stand-in decodes nothing. */
public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
