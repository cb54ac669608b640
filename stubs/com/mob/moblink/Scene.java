// Stand-in for the MobLink SDK: a scene (the parameters of the link that opened the app).
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    public HashMap<String, Object> params = new HashMap<>();

    public HashMap<String, Object> getParams() {
        return params;
    }
}
