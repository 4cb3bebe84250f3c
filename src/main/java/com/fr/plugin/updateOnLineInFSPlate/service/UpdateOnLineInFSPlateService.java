/*
 * Serves requests that need no session by passing each one, with a fixed list of twelve action
 * commands, to a dispatcher that handles it. The session ID passed to process is not used.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateOnLineInFSPlateService extends NoSessionIDService {

    /**
     * One array per service instance, reused by every request it processes.
     */
    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new GetJartimeAction(),
            new RestoreJarAction(),
            new UpdateJarOnlineAction(),
            new ShowBackupJarAction(),
            new GetProgressAction(),
            new DeleteJarAction(),
            new EditJarNameAction(),
            new GetUpdateInfoAction(),
            new GetUpgradeInfoAction(),
            new UpgradeNewVersionAction(),
            new GetUpgradeProgressAction(),
            new GetServerInfoAction()
    };

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res,
                        String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    /**
     * Operation name this service answers to.
     */
    @Override public String actionOP() {
        return "fs_server";
    }

}
