package us.talravik.core;

public interface Module {
    /**
     * Called once, after TalraVikSdk has its context, so getContext works here.
     */
    void initModule();
}
