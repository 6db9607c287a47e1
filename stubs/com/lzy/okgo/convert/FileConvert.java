// Stand-in for OkGo 3's FileConvert: writes the body to folder/name.
package com.lzy.okgo.convert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class FileConvert implements Converter<File> {

    private final String folder, fileName;

    public FileConvert(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        // Unlike OkGo, a null folder or file name gets no default here.
        File file = new File(folder, fileName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(response.body().bytes());
        }
        return file;
    }
}
