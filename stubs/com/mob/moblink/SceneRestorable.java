// Stand-in for the MobLink SDK: an activity that restores a scene.
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
