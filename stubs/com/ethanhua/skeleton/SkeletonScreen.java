// Stand-in for Skeleton's SkeletonScreen: placeholder rows shown until the real content is ready.
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void show();

    void hide();
}
