/*
 * Loads the stats plugins named in the market channel config, fans Android lifecycle callbacks out
 * to them, and routes analytics calls from native code to every plugin. init first builds the
 * plugin list by reflection, then initializes each plugin, then registers the native bridge
 * listeners, so plugins are ready before any bridge call can reach them. Every dispatch method
 * walks the same list in load order. Each bridge listener decodes its JSON parameters once and
 * passes the same values to all plugins.
 */
package com.talveto.component.stats;

import android.content.Intent;
import android.util.Log;

import com.talveto.component.jni.NativeInvoker;
import com.talveto.component.jni.NativeSyncListener;
import com.talveto.component.marketchannel.MarketChannelConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StatsManager {
    /**
     * Lazily created by getInstance; the constructor stays public, so other instances are
     * possible, but they would not share this list.
     */
    private static StatsManager m_sInstance;
    /**
     * Filled only by initPlugin during init; a second init call would add another instance of each
     * configured plugin.
     */
    private List<IStatsSpi> m_lstPlugins = new ArrayList<>();


    public StatsManager() {
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first callers get
     * the same instance.
     */
    public static synchronized StatsManager getInstance() {
        if (null == m_sInstance) {
            m_sInstance = new StatsManager();
        }

        return m_sInstance;
    }

    public void init() {
        // matches() must cover the whole key: optional leading spaces or tabs, then "stats.", then
        // any word characters, then ".class". So " stats.umeng.class" matches, while
        // "stats.umeng.appkey" and "stats.umeng.class2" do not.
        Pattern pattern = Pattern.compile("^[ \\t]*stats\\.\\w*\\.class");
        Map<String, String> configs = MarketChannelConfigManager.getConfig();
        // Plugins load in this map's iteration order, which sets the order that every later
        // dispatch uses.
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Matcher matcher = pattern.matcher(key);
            if (matcher.matches()) {
                this.initPlugin(value);
            }
        }

        // A plugin whose init throws stops this loop, leaving the later plugins uninitialized and
        // no listeners registered.
        for (IStatsSpi plugin : this.m_lstPlugins) {
            plugin.init();
        }

        this.initListener();
    }

    private void initPlugin(String className) {
        Log.d("SECOM", "start init stats plugin: " + className);

        try {
            Class<?> clazz = Class.forName(className);
            // newInstance needs an accessible no-argument constructor. A class that is not an
            // IStatsSpi throws ClassCastException here; it is not caught below and escapes init.
            IStatsSpi plugin = (IStatsSpi) clazz.newInstance();
            this.m_lstPlugins.add(plugin);
        } catch (ClassNotFoundException e) {
            Log.e("SECOM", "stats plugin class [" + className + "] not found.", e);
        } catch (InstantiationException e) {
            Log.e("SECOM", "stats plugin class [" + className + "] instantiation error.", e);
        } catch (IllegalAccessException e) {
            Log.e("SECOM", "stats plugin class [" + className + "] access error.", e);
        }

    }

    /**
     * This and the lifecycle forwards below call the same hook on every plugin in load order; with
     * no plugins they do nothing.
     */
    public void onResume() {
        for (IStatsSpi plugin : this.m_lstPlugins) {
            plugin.onResume();
        }

    }

    public void onPause() {
        for (IStatsSpi plugin : this.m_lstPlugins) {
            plugin.onPause();
        }

    }

    public void onExit() {
        for (IStatsSpi plugin : this.m_lstPlugins) {
            plugin.onExit();
        }

    }

    public void destroy() {
        for (IStatsSpi plugin : this.m_lstPlugins) {
            plugin.onDestroy();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IStatsSpi plugin : this.m_lstPlugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onNewIntent(Intent intent) {
        for (IStatsSpi plugin : this.m_lstPlugins) {
            plugin.onNewIntent(intent);
        }

    }

    public void onKillProcess() {
        for (IStatsSpi plugin : this.m_lstPlugins) {
            plugin.onKillProcess();
        }

    }

    /**
     * Each listener answers "ok" whatever the plugins do and runs the plugins in list order; a
     * plugin that throws skips the plugins after it.
     */
    private void initListener() {
        NativeInvoker.getInstance().addSyncListener("stats.setAccount", new NativeSyncListener() {
            public String onInvoke(JSONObject params) {
                // Missing keys fall back to empty strings, so the Umeng plugin's empty-account
                // substitution applies when account is absent.
                String account = params.optString("account", "");
                String accountType = params.optString("accountType", "");

                for (IStatsSpi plugin : StatsManager.this.m_lstPlugins) {
                    plugin.setAccount(account, accountType);
                }

                return "ok";
            }
        });
        NativeInvoker.getInstance().addSyncListener("stats.setLevel", new NativeSyncListener() {
            public String onInvoke(JSONObject params) {
                // optInt returns 0 when level is missing or not numeric.
                int level = params.optInt("level");

                for (IStatsSpi plugin : StatsManager.this.m_lstPlugins) {
                    plugin.setLevel(level);
                }

                return "ok";
            }
        });
        NativeInvoker.getInstance().addSyncListener("stats.chargeSuccess", new NativeSyncListener() {
            public String onInvoke(JSONObject params) {
                String orderId = params.optString("orderId");
                String iapId = params.optString("iapId");
                // optDouble yields NaN for a missing or non-numeric amount, and optString without
                // a default yields an empty string.
                double currencyAmount = params.optDouble("currencyAmount");
                String currencyType = params.optString("currencyType");
                double virtualCurrencyAmount = params.optDouble("virtualCurrencyAmount");
                String paymentType = params.optString("paymentType");

                for (IStatsSpi plugin : StatsManager.this.m_lstPlugins) {
                    plugin.charge(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
                }

                return "ok";
            }
        });
        NativeInvoker.getInstance().addSyncListener("stats.reward", new NativeSyncListener() {
            public String onInvoke(JSONObject params) {
                int num = params.optInt("num");
                String item = params.optString("item");

                for (IStatsSpi plugin : StatsManager.this.m_lstPlugins) {
                    plugin.reward(item, num);
                }

                return "ok";
            }
        });
        NativeInvoker.getInstance().addSyncListener("stats.purchase", new NativeSyncListener() {
            public String onInvoke(JSONObject params) {
                String item = params.optString("item");
                double price = params.optDouble("price");
                // The JSON key itemNumber feeds buy, while stats.use reads its count from num.
                int itemNumber = params.optInt("itemNumber");

                for (IStatsSpi plugin : StatsManager.this.m_lstPlugins) {
                    plugin.buy(item, itemNumber, price);
                }

                return "ok";
            }
        });
        NativeInvoker.getInstance().addSyncListener("stats.use", new NativeSyncListener() {
            public String onInvoke(JSONObject params) {
                String item = params.optString("item");
                int itemNumber = params.optInt("num");

                for (IStatsSpi plugin : StatsManager.this.m_lstPlugins) {
                    plugin.use(item, itemNumber);
                }

                return "ok";
            }
        });
        NativeInvoker.getInstance().addSyncListener("stats.mission", new NativeSyncListener() {
            public String onInvoke(JSONObject params) {
                // A missing type reads as 0 and is therefore reported as START; type 2 or -1 both
                // become FAIL.
                int type = params.optInt("type");
                String missionId = params.optString("missionId");
                String cause = params.optString("cause", "");
                IStatsSpi.MissionAction action;
                if (type == 0) {
                    action = IStatsSpi.MissionAction.START;
                } else if (type == 1) {
                    action = IStatsSpi.MissionAction.FINISH;
                } else {
                    action = IStatsSpi.MissionAction.FAIL;
                }

                for (IStatsSpi plugin : StatsManager.this.m_lstPlugins) {
                    plugin.mission(action, missionId, cause);
                }

                return "ok";
            }
        });
        NativeInvoker.getInstance().addSyncListener("stats.event", new NativeSyncListener() {
            public String onInvoke(JSONObject params) {
                String eventId = params.optString("eventId");
                // optJSONObject returns null when data is absent or not an object; plugins then
                // get an empty map rather than null.
                JSONObject jsonData = params.optJSONObject("data");
                Map<String, String> data = new HashMap<>();
                if (jsonData != null) {
                    Iterator<String> iterator = jsonData.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Each value is flattened to its string form, so {"lv":3} arrives as "lv"
                        // -> "3", and nested objects become their JSON text.
                        data.put(key, jsonData.optString(key, ""));
                    }
                }

                for (IStatsSpi plugin : StatsManager.this.m_lstPlugins) {
                    plugin.event(eventId, data);
                }

                return "ok";
            }
        });
    }
}
