/*
 * Base for fragments that inflate getLayoutId(), bind it with ButterKnife and then call
 * setupViews. Enter animations drive animationState and a task queue: the animation listener, or
 * the no-animation path, calls onEnterAnimationStart and then dispatchEnterAnimationEnd, which
 * runs queued tasks and sets the END state that popBackStack waits for. Rx disposables gathered by
 * addDisposables are cleared when the view or the fragment is destroyed. Navigation goes through
 * the hosting BaseFragmentActivity.
 */
package org.brisarex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.brisarex.R;
import org.brisarex.activity.BaseFragmentActivity;

public abstract class BaseFragment extends Fragment {

    /**
     * Slide animations returned by getTransitionConfig unless a subclass overrides it, given in
     * enter, exit, pop-enter, pop-exit order.
     */
    public static final TransitionConfig defaultTransition = new TransitionConfig(
            R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

    /**
     * Immutable set of four animation resource ids for showing and popping a fragment.
     */
    public static final class TransitionConfig {
        public final int enterAnim;
        public final int exitAnim;
        public final int popEnterAnim;
        public final int popExitAnim;

        public TransitionConfig(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            this.popEnterAnim = popEnterAnim;
            this.popExitAnim = popExitAnim;
        }
    }

    /**
     * Set by onCreateView; onDestroyView resets rootView only while this is non-null.
     */
    public Unbinder unbinder;

    public View rootView;

    /**
     * Created lazily by addDisposables and nulled on view and fragment destruction, so the next
     * add after either one builds a fresh container.
     */
    public CompositeDisposable disposables;

    /**
     * NONE until an enter animation starts, START while it runs, END once it has ended;
     * popBackStack acts only in END.
     */
    public static final int ANIM_STATE_NONE = -1;
    public static final int ANIM_STATE_START = 0;
    public static final int ANIM_STATE_END = 1;

    public int animationState = ANIM_STATE_NONE;
    /**
     * Run in insertion order and then emptied when the enter animation ends.
     */
    public ArrayList<Runnable> enterAnimationTasks = new ArrayList<>();
    /**
     * True outside a dispatch: dispatchEnterAnimationEnd sets it false and onEnterAnimationEnd
     * sets it back, which lets each side detect a call that skipped the other.
     */
    public boolean enterAnimationEnded = true;

    public Object getExtra() {
        return null;
    }

    public void startActivity(@NonNull Class<?> clazz) {
        Intent data = new Intent(getContext(), clazz);
        startActivity(data);
    }

    public void startActivity(@NonNull Class<?> clazz, @NonNull Bundle bundle) {
        Intent data = new Intent(getContext(), clazz);
        data.putExtras(bundle);
        startActivity(data);
    }

    public void startActivityForResult(@NonNull Class<?> clazz, int requestCode) {
        Intent data = new Intent(getContext(), clazz);
        startActivityForResult(data, requestCode);
    }

    /**
     * Searches only within rootView, so it needs a created view; before onCreateView, or after
     * rootView is reset, it throws NullPointerException.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * call when {@link android.view.animation.Animation.AnimationListener#onAnimationStart(Animation)}.
     *
     * @param animation {@link Animation} instance.May be {@code null}.
     */
    public void onEnterAnimationStart(@Nullable Animation animation) {
        animationState = ANIM_STATE_START;
    }

    /**
     * call when {@link android.view.animation.Animation.AnimationListener#onAnimationEnd(Animation)}
     *
     * @param animation {@link Animation} instance.May be {@code null}.
     */
    public void onEnterAnimationEnd(@Nullable Animation animation) {
        // Still true here means the call did not come through dispatchEnterAnimationEnd.
        if (enterAnimationEnded) {
            throw new IllegalAccessError("don't call #onEnterAnimationEnd() directly");
        }
        enterAnimationEnded = true;
        if (enterAnimationTasks.size() > 0) {
            // size() is read on every pass, so a task that queues another task has that one run in
            // this same loop before the list is cleared.
            for (int i = 0; i < enterAnimationTasks.size(); i++) {
                enterAnimationTasks.get(i).run();
            }
            enterAnimationTasks.clear();
        }
        animationState = ANIM_STATE_END;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (!enter && getParentFragment() != null && getParentFragment().isRemoving()) {
            // While the parent fragment is being removed, keep this one unchanged for the animation's duration
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getResources().getInteger(R.integer.qmui_anim_duration));
            return doNothingAnim;
        } else {
            // Exit animations outside the parent-removal case stay null, leaving the choice to the
            // fragment framework.
            Animation anim = null;
            if (enter) {
                // enter animation
                try {
                    // loadAnimation throws Resources.NotFoundException, a RuntimeException, when
                    // nextAnim is 0 or names no anim resource; that case falls through to the
                    // manual callbacks below.
                    anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
                } catch (RuntimeException runtimeException) {
                    // resource not found
                    anim = null;
                }

                if (anim != null) {
                    // animation起始和结束的callback
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            onEnterAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            dispatchEnterAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else {
                    // 手动调用回调
                    onEnterAnimationStart(null);
                    // Without an animation both callbacks fire at once, so animationState still
                    // reaches END and queued tasks still run.
                    dispatchEnterAnimationEnd(null);
                }
            }
            return anim;
        }
    }

    /**
     * Final wrapper around an override of onEnterAnimationEnd: clearing the flag first lets the
     * base method accept the call, and a flag still false afterwards means the override skipped
     * super, reported with a RuntimeException.
     */
    public final void dispatchEnterAnimationEnd(@Nullable Animation animation) {
        enterAnimationEnded = false;
        onEnterAnimationEnd(animation);
        if (!enterAnimationEnded) {
            throw new RuntimeException(
                    "QMUIFragment " + this
                            + " did not call through to super.onEnterAnimationEnd(Animation)");
        }
    }

    /******************
     * life cycle
     ***************************************/

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Called from onViewCreated for each newly created view.
     */
    public abstract void setupViews();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates a new view every time; BaseCacheFragment replaces this to reuse one view.
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cleared here as well, since disposables may be added after the view was destroyed.
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
        // rootView is dropped only together with this binding, so subclasses that bind elsewhere
        // keep their view.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
            rootView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /******************
     * fragment
     *****************************************/

    /**
     * @return false if this fragment is being removed or its view is not ready.
     */
    public boolean isViewReady() {
        return !isRemoving() && rootView != null;
    }

    /**
     * Start {@code fragment}.
     *
     * @param fragment {@link BaseFragment} instance, should not null.
     */
    public void startFragment(BaseFragment fragment) {
        BaseFragmentActivity activity = getBaseActivity();
        if (activity != null) {
            // Failures are logged, not thrown: a missing activity, or a fragment that is removing
            // or has no view, just skips the navigation.
            if (isViewReady()) {
                activity.showFragment(fragment);
            } else {
                Log.e("BaseFragment", "fragment not attached:" + this);
            }

        } else {
            Log.e("BaseFragment", "startFragment null:" + this);
        }
    }

    /**
     * pop this fragment once its enter animation has ended.
     */
    public void popBackStack() {
        // A pop requested before the enter animation ends is dropped, not deferred.
        if (animationState != ANIM_STATE_END) {
            return;
        }
        getBaseActivity().popBackStack();
    }

    /**
     * @return the hosting activity as {@link BaseFragmentActivity}
     */
    public final BaseFragmentActivity getBaseActivity() {
        // The cast throws ClassCastException when the host is another activity type; a detached
        // fragment yields null.
        return (BaseFragmentActivity) getActivity();
    }

    public void addDisposables(@NonNull Disposable... disposables) {
        // The first call builds the container from the given disposables; later calls add to it.
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable(disposables);
        } else {
            this.disposables.addAll(disposables);
        }
    }

    public TransitionConfig getTransitionConfig() {
        return defaultTransition;
    }
}
