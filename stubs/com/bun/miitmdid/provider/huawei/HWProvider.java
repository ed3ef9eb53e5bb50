// Stand-in for the device id service's Huawei provider: nothing of it is called.
package com.bun.miitmdid.provider.huawei;

public class HWProvider {
}
