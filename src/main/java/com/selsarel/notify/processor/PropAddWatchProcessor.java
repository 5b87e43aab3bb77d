/*
 * Supplies the proposal-specific steps for AddWatchProcessor. It fetches the proposal named by the
 * event, uses its category, and reads the proposal watch mode from the user's effective category
 * options. It then adds a proposal tracker for the user with that mode.
 */
package com.selsarel.notify.processor;

import com.selsarel.actions.ProposalActions;
import com.selsarel.da.Category;
import com.selsarel.da.CategoryOptions;
import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.notify.selector.ProposalSelector;

import net.sf.hibernate.HibernateException;

public class PropAddWatchProcessor extends AddWatchProcessor
{
    protected static class ProposalContext extends Context
    {
        /**
         * Set by fetchObject and read by the later Context calls; null until then.
         */
        protected Proposal prop;

        void fetchObject( NotificationEvent evt ) throws HibernateException
        {
            prop = ProposalSelector.getProposal(evt);
        }

        Category getObjectCategory()
        {
            return prop.getCategory();
        }

        WatchMode getMode(CategoryOptions co)
        {
            return co.getPropWatchMode();
        }

        void addTracker( User user,WatchMode wm ) throws HibernateException
        {
            ProposalActions.addTracker( prop,user,wm );
        }

        /**
         * Starts the context with no proposal loaded.
         */
        private final void init()
        {
            prop = null;
        }

        protected ProposalContext()
        {
            init();
        }
    }

    protected Context createContext()
    {
        return new ProposalContext();
    }
}
// for emacs: :mode=java:
