package org.brisarex.util;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import org.brisarex.BaseApplication;

public final class FastBlur {

    /**
     * Returns a new ARGB_8888 bitmap and recycles the input, so callers must not use bitmap
     * afterwards. ScriptIntrinsicBlur accepts only radius values greater than 0 and up to 25;
     * other values throw.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(BaseApplication.get());

        // Allocate memory for Renderscript to work with
        //分配用于渲染脚本的内存
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, out);

        //Load up an instance of the specific script that we want to use.
        //加载我们想要使用的特定脚本的实例。
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // Set the blur radius
        //设置模糊半径
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(input);

        // Start the ScriptIntrinisicBlur
        //启动模糊
        scriptIntrinsicBlur.forEach(output);

        // Copy the output to the blurred bitmap
        //将输出复制到模糊位图
        output.copyTo(out);
        // Recycled only after copyTo, because the input allocation reads from this bitmap until
        // forEach has finished.
        bitmap.recycle();
        renderScript.destroy();
        return out;
    }
}
