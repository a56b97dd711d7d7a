/*
 * Shared state of one ad slot: the adapter that builds an ad's parts, and the action, resource and
 * reporter of the loaded ad. unload clears these so the slot can load again.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Point;

class ZYAGCommonApiLoaderImp {
    protected String _symbol;
    protected ZYAGCommonApiAdapter _adapter;
    protected Activity _activity;
    protected boolean _hasLoaded;
    protected boolean _isReady;
    protected ZYAGCommonApiAction _action;
    protected ZYAGCommonApiResource _resource;
    protected ZYAGCommonApiReporter _reporter;

    ZYAGCommonApiLoaderImp(String symbol) {
        this._symbol = symbol;
        this._adapter = new ZYAGCommonApiCommonAdapter();
    }

    Activity getActivity() {
        return this._activity;
    }

    ZYAGCommonApiAdapter getAdapter() {
        return this._adapter;
    }

    public void unload() {
        this._hasLoaded = false;
        this._isReady = false;
        this._action = null;
        this._resource = null;
        this._reporter = null;
    }

    /**
     * The reporter is told of the click before the action opens the landing page; either part may
     * be absent, and then it is skipped.
     */
    public void onViewClicked(ZYAGCommonApiView view, Point pos) {
        if (this._reporter != null) {
            this._reporter.onClick(pos, this);
        }
        if (this._action != null) {
            this._action.onClick(this);
        }
    }
}
