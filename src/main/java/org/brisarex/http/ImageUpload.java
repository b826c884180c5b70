/*
 * Uploads one local image file as a multipart form to the server's /upload endpoint and emits the
 * nested image object from the JSON reply. Nothing runs until the Observable is subscribed; the
 * blocking call then runs on the RxJava io scheduler.
 */
package org.brisarex.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.brisarex.BaseConfig;
import org.brisarex.util.io.FileUtils;
import org.brisarex.util.logger.L;

public class ImageUpload {

    public static Observable<JsonObject> uploadImage(String filePath, String extend) {
        // fromCallable defers the upload until subscription and turns any exception thrown inside,
        // such as an IOException from the call or a JSON parse error, into onError.
        return Observable.fromCallable(() -> {
            String fileName = FileUtils.getFileName(filePath);

            RequestBody requestBody = RequestBody.create(MediaType.parse("file"), new File(filePath));
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", fileName, requestBody)
                    .addFormDataPart("action", "images")
                    .addFormDataPart("platform", "app")
                    .addFormDataPart("extend", extend)
                    .addFormDataPart("crop", "0");

            Request request = new Request.Builder().url(BaseConfig.serverUrl() + "/upload").post(builder.build()).build();
            // execute() blocks the subscribing io thread until the reply arrives.
            Response response = new OkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                L.debug(json);
                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                // Only a reply shaped like {"Data":{"image":{...}}} yields data; a non-2xx status
                // or a missing key falls through to the empty object below.
                if (jsonObject.has("Data")) {
                    jsonObject = jsonObject.getAsJsonObject("Data");
                    if (jsonObject.has("image")) {
                        return jsonObject.getAsJsonObject("image");
                    }
                }
            }
            return new JsonObject();
        }).subscribeOn(Schedulers.io());
    }
}
