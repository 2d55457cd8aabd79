package com.talveto.component.plugin.toutiao;

import com.talveto.component.DefaultPlugin;
import com.talveto.component.pay.IPaySpi;

/**
 * The Toutiao channel plugin named by plugin.classes; it hands WeChat pay to PayAgent.
 */
public class ToutiaoPlugin extends DefaultPlugin {
    private PaySpiToutiaoImpl pay;

    public ToutiaoPlugin() {
        pay = new PaySpiToutiaoImpl();
        pay.setPlugin(this);
    }

    @Override
    public String getName() {
        return "toutiao";
    }

    @Override
    public IPaySpi getPay() {
        return pay;
    }
}
