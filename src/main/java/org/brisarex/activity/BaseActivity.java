/*
 * Base for screens. onCreate makes the status bar translucent, inflates getLayoutId(), binds views
 * with ButterKnife, wires the optional top bar with id mTopBar, calls initData, and then registers
 * with BaseApplication's activity stack. onDestroy reverses this by clearing RxJava subscriptions
 * gathered through addDisposables, unbinding views and unregistering. Helpers start other
 * activities with optional Bundle extras or request codes and show a progress dialog that is built
 * once.
 */
package org.brisarex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.brisarex.BaseApplication;
import org.brisarex.R;
import org.brisarex.widget.LProgressDialog;

public abstract class BaseActivity extends InnerBaseActivity {
    
    public Unbinder unbinder;
    
    public QMUITopBarLayout mTopBar;
    
    public LProgressDialog progressDialog;
    
    /**
     * Null until the first addDisposables call; onDestroy clears and nulls it.
     */
    public CompositeDisposable disposables;
    
    @LayoutRes
    public abstract int getLayoutId();
    
    @MainThread
    public abstract void initData();
    
    /**
     * The current title is copied when the bar is wired, so setTitle calls made earlier still
     * appear, and the added back button routes to onBackPressed.
     */
    public void initTopBar(@NonNull QMUITopBarLayout topBarLayout) {
        mTopBar = topBarLayout;
        CharSequence title = this.getTitle();
        if (title != null) {
            mTopBar.setTitle(title.toString());
        }
        mTopBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressed());
    }
    
    /**
     * The first call wraps the given disposables in a new composite, and later calls add to it.
     */
    public void addDisposables(@NonNull Disposable... disposables) {
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable(disposables);
        } else {
            this.disposables.addAll(disposables);
        }
    }
    
    public void openActivity(@NonNull Class <?> cls) {
        startActivity(new Intent(this, cls));
    }
    
    public void openActivity(@NonNull Class <?> cls, @NonNull Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    public void openActivityForResult(@NonNull Class <?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }
    
    public void openActivityForResult(@NonNull Class <?> cls, int requestCode, @NonNull Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        // Views must be inflated and bound before findTopBar and initData look them up, so
        // subclasses can use bound fields and mTopBar inside initData. Registration comes last.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        findTopBar();
        initData();
        BaseApplication.get().addActivity(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy() {
        // Disposing subscriptions first stops pending Rx callbacks from reaching this activity
        // once it is destroyed.
        if (this.disposables != null) {
            this.disposables.clear();
            this.disposables = null;
        }
        super.onDestroy();
        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
        BaseApplication.get().removeActivity(this);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow goes through onBackPressed so that subclasses overriding back
        // handling, such as the fragment host, also handle it.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the top bar in step with setTitle, including calls made in initData. mTopBar is
        // null when the layout has no top bar.
        if (mTopBar != null) {
            mTopBar.setTitle(title.toString());
        }
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
    
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    public final void findTopBar() {
        // A layout without an mTopBar view yields null and skips initTopBar, and a lookup
        // exception is printed and handled the same way.
        try {
            mTopBar = findViewById(R.id.mTopBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mTopBar == null) return;
        initTopBar(mTopBar);
    }
    
    public void showProgressDialog(String message) {
        // The dialog is built once with the first message. Later calls replace the message only
        // when it is non-empty, so an empty message shows the previous text.
        if (progressDialog == null) {
            progressDialog = new LProgressDialog(this, message, true);
        }
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }
    
    public void showWaitingDialog() {
        // An existing dialog is reused as it is, so if showProgressDialog created it, its last
        // message stays instead of please_wait.
        if (progressDialog == null) {
            progressDialog = new LProgressDialog(this, getString(R.string.please_wait), true);
        }
        progressDialog.show();
    }
    
}
