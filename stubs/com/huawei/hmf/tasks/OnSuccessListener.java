// Stand-in for the Huawei task library's success listener: no member of it is called.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
}
