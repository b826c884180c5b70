/*
 * Shows a text document: the optional "title" extra becomes the screen title, and the "agreement"
 * extra names an asset path whose contents are read on an IO thread and set into tv_agreement on
 * the main thread.
 */
package org.brisarex.activity;

import android.content.Intent;

import androidx.appcompat.widget.AppCompatTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.brisarex.R;
import org.brisarex.util.ResourceUtils;
import org.brisarex.util.logger.L;

/**
 * @Description 协议
 */
public class AgreementActivity extends BaseActivity {
    
    @Override
    public int getLayoutId() {
        return R.layout.act_agreement;
    }
    
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        if (intent.hasExtra("agreement")) {
            // The subscription is added to the base class's disposables so onDestroy cancels it; a
            // read error is logged and the text view keeps its layout content.
            addDisposables(
                    Observable.just(intent.getStringExtra("agreement"))
                            .subscribeOn(Schedulers.io()).map(path -> ResourceUtils.readAssetFile(this, path))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(text -> ((AppCompatTextView) findViewById(R.id.tv_agreement)).setText(text), e -> L.e(e, e.getMessage()))
            );
        }
    }
    
}
