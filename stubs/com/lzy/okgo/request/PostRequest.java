// Stand-in for OkGo 3's PostRequest: a form body, or multipart when
// isMultipart(true) or a File param is present.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private boolean multipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    @Override
    protected okhttp3.Request.Builder builder() {
        RequestBody body;
        if (multipart || !params.fileParams.isEmpty()) {
            MultipartBody.Builder m = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) m.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
                File f = e.getValue();
                // Every file part is sent as application/octet-stream, whereas OkGo guesses a type
                // from the file name.
                m.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(f, MediaType.get("application/octet-stream")));
            }
            body = m.build();
        } else {
            FormBody.Builder f = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) f.add(e.getKey(), e.getValue());
            body = f.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body);
    }
}
