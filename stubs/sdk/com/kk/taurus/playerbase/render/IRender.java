// Stand-in for the playerbase library, which is not served: the render type the app's player interface names; the app calls no member of it.
package com.kk.taurus.playerbase.render;

public interface IRender {
}
