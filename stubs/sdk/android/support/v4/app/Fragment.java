// Build-time stand-in: arouter-compiler looks this old support-library type up while it generates the
// route classes and fails without it. Nothing in the app uses it.
package android.support.v4.app;

public class Fragment {
}
