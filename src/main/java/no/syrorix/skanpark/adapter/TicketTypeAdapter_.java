/*
 * A final subclass that builds TicketTypeAdapter instances through the static getInstance_
 * factories and fills the context field that TicketTypeAdapter inherits. Each constructor saves
 * the Context in context_ and calls init_ to copy it over. rebind repeats this so later work uses
 * the new Context.
 */
package no.syrorix.skanpark.adapter;

import android.content.Context;

public final class TicketTypeAdapter_
    extends TicketTypeAdapter
{

    private Context context_;
    private Object rootFragment_;

    private TicketTypeAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    private TicketTypeAdapter_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static TicketTypeAdapter_ getInstance_(Context context) {
        return new TicketTypeAdapter_(context);
    }

    public static TicketTypeAdapter_ getInstance_(Context context, Object rootFragment) {
        return new TicketTypeAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
