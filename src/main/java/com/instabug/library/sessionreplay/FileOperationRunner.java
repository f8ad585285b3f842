/*
 * Declares a component that takes file operations and hands back a Future for each one, and a
 * static helper that calls the register default it inherits.
 */
package com.instabug.library.sessionreplay;

import com.instabug.library.BaseComponent;
import com.instabug.library.internal.filestore.FileOperation;

import java.util.concurrent.Future;

public interface FileOperationRunner extends BaseComponent {

    Future submit(FileOperation fileOperation);

    abstract public class Helper {
        // Delegates to the parent interface's default implementation.
        public static void register(FileOperationRunner fileOperationRunner) {
            BaseComponent.DefaultImpls.register(fileOperationRunner);
        }
    }
}
