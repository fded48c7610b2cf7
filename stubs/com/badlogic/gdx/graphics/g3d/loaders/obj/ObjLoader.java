/*
 * Stand-in for the OBJ loader of libGDX before 0.9.9, which no served version holds. It hands on
 * to 0.9.9's own com.badlogic.gdx.graphics.g3d.loader.ObjLoader and returns the model's first mesh.
 */
package com.badlogic.gdx.graphics.g3d.loaders.obj;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Mesh;

import java.io.InputStream;

public class ObjLoader {

    public static Mesh loadObj(final InputStream in) {
        FileHandle file = new FileHandle("model.obj") {
            @Override
            public InputStream read() {
                return in;
            }
        };
        return new com.badlogic.gdx.graphics.g3d.loader.ObjLoader().loadObj(file).meshes.first();
    }
}
