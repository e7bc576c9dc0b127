/*
 * Hands out the class loader that loaded this class.
 */
package com.g1.dcg.server.classloader;

public class ClassLoaderManager {

    public ClassLoader getClassLoader() {
        return ClassLoaderManager.class.getClassLoader();
    }
}
