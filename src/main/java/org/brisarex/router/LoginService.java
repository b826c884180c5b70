/*
 * ARouter provider contract that adds no methods to IProvider.
 */
package org.brisarex.router;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface LoginService extends IProvider {
}
