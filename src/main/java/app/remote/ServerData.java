/*
 * Holds the remote configuration values that FetchDataTask parses and then copies into
 * preferences; it is a plain mutable bean with no validation.
 */
package app.remote;

public class ServerData
{
    /**
     * Strings stay null and booleans false until a setter runs, which is how keys missing from the
     * reply show up.
     */
    private String country;
    /**
     * No method here assigns upgrade or upgradeForced, so toString reports them as 0.
     */
    private int upgrade;
    private String tier;
    private boolean proAvailable;
    private String upgradeSku;
    private int upgradeForced;
    private boolean resultNative;
    private boolean searchNative;
    private boolean appPopup;
    private boolean endScreen;
    /**
     * Returned by getAb but left out of toString.
     */
    private String ab;

    public String getAb() {
        return ab;
    }

    public void setAb(String ab) {
        this.ab = ab;
    }

    /**
     * Leaves every field at its Java default.
     */
    public ServerData()
    {
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public boolean isEndScreen()
    {
        return endScreen;
    }

    public boolean isResultNative() { return resultNative; }

    public boolean isSearchNative() { return searchNative; }

    public String getTier()
    {
        return tier;
    }

    public String getUpgradeSku() { return upgradeSku; }

    public boolean isAppPopup()
    {
        return appPopup;
    }

    public boolean isProAvailable()
    {
        return proAvailable;
    }

    public void setAppPopup(boolean appPopup)
    {
        this.appPopup = appPopup;
    }

    public void setEndScreen(boolean endScreen)
    {
        this.endScreen = endScreen;
    }

    public void setProAvailable(boolean proAvailable)
    {
        this.proAvailable = proAvailable;
    }

    public void setResultNative(boolean resultNative)
    {
        this.resultNative = resultNative;
    }

    public void setSearchNative(boolean searchNative)
    {
        this.searchNative = searchNative;
    }

    public void setTier(String tier)
    {
        this.tier = tier;
    }

    public void setUpgradeSku(String upgradeSku) { this.upgradeSku = upgradeSku; }

    /**
     * Lists every field except ab; string fields print as null when unset.
     */
    @Override
    public String toString()
    {
        return "ServerData{" +
                "upgrade=" + upgrade +
                ", upgradeforced=" + upgradeForced +
                ", country='" + country + '\'' +
                ", tier='" + tier + '\'' +
                ", proAvailable=" + proAvailable +
                ", upgradeSku='" + upgradeSku + '\'' +
                ", resultnative=" + resultNative +
                ", searchnative=" + searchNative +
                ", endscreen=" + endScreen +
                ", apppopup=" + appPopup +
                '}';
    }
}
