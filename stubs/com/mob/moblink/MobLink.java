// Stand-in for the MobLink SDK: scenes are resolved by MobLink's servers, which are not reachable here, so an
// intent never yields a scene to restore.
package com.mob.moblink;

import android.content.Intent;

public class MobLink {
    public static void updateNewIntent(Intent intent, SceneRestorable restorable) {
    }
}
