/*
 * Generic reply envelope read from JSON; each field accepts its lowercase name or an alternate key
 * (Code, Msg, Data).
 */
package org.brisarex.model;

import com.google.gson.annotations.SerializedName;

public class Result<T> {
    @SerializedName(value = "code", alternate = "Code")//999表示成功，其他表示错误
    public int code = -1;
    @SerializedName(value = "message", alternate = "Msg")//返回结果描述
    public String message;
    @SerializedName(value = "data", alternate = "Data")//数据
    public T data;

    /**
     * A reply missing code keeps -1 and so fails.
     */
    public boolean isSuccess() {
        return code == 999;
    }
}
