/*
 * Collects on/off choices for numbered data-collection types into two lists of codes. Each Builder
 * setter maps to one fixed code and moves it into the enable or disable set, so the last call for
 * a code wins. build copies both sets into the lists once. JOperateInterface.setCollectControl
 * reads the lists through the getters.
 */
package cn.jiguang.joperate.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class JOperateCollectControl {
    /**
     * These lists are filled only by the constructor and hold no duplicates, because they are
     * copied from sets.
     */
    private ArrayList<Integer> enableDatas = new ArrayList<>();
    private ArrayList<Integer> disableDatas = new ArrayList<>();

    /**
     * Copies the builder's sets at build time. Later Builder calls do not affect an object that
     * has already been built.
     */
    private JOperateCollectControl(Builder builder) {
        if (null != builder.disableSet && !builder.disableSet.isEmpty()) {
            disableDatas.addAll(builder.disableSet);
        }

        if (null != builder.enableSet && !builder.enableSet.isEmpty()) {
            enableDatas.addAll(builder.enableSet);
        }
    }

    /**
     * Returns the field itself rather than a copy, and JOperateInterface puts it directly into a
     * Bundle.
     */
    public ArrayList<Integer> getEnableDatas() {
        return enableDatas;
    }

    public ArrayList<Integer> getDisableDatas() {
        return disableDatas;
    }

    public interface OType {

    }

    public static class Builder {
        /**
         * Using HashSet means that repeated calls for the same code store it once. The order of
         * the built lists follows hash order, not call order.
         */
        private Set<Integer> enableSet = new HashSet<>();
        private Set<Integer> disableSet = new HashSet<>();

        /**
         * Removing the code from the other set keeps the two sets disjoint. For example,
         * gps(true).gps(false) leaves 2000 only in disableSet.
         */
        private void markEnabled(int collectType) {
            disableSet.remove(collectType);
            enableSet.add(collectType);
        }

        private void markDisabled(int collectType) {
            enableSet.remove(collectType);
            disableSet.add(collectType);
        }

        private void setState(boolean enable, int collectType) {
            if (enable) {
                markEnabled(collectType);
            } else {
                markDisabled(collectType);
            }
        }

        public Builder bssid(boolean enable) {
            setState(enable, 2004);
            return this;
        }

        public Builder appActive(boolean enable) {
            setState(enable, 2002);
            return this;
        }

        public Builder wifi(boolean enable) {
            setState(enable, 2003);
            return this;
        }

        public Builder gps(boolean enable) {
            setState(enable, 2000);
            return this;
        }

        public Builder appList(boolean enable) {
            setState(enable, 2001);
            return this;
        }

        public Builder ssid(boolean enable) {
            setState(enable, 2010);
            return this;
        }

        public Builder cell(boolean enable) {
            setState(enable, 2011);
            return this;
        }

        /**
         * Each call to build creates a new object from the current sets, so one Builder can build
         * several controls.
         */
        public JOperateCollectControl build() {
            return new JOperateCollectControl(this);
        }
    }
}
