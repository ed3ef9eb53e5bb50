/*
 * Huawei task success listener that holds the HWProvider passed to its constructor.
 */
package unnamed;

import com.bun.miitmdid.provider.huawei.HWProvider;
import com.huawei.hmf.tasks.OnSuccessListener;

public final class HwSuccessListener implements OnSuccessListener {
    public final  HWProvider provider;

    public HwSuccessListener(HWProvider provider){
        this.provider = provider;
    }

}
