/*
 * Shows an agent's name and address and turns two taps into adapter actions, both carrying the
 * bound agent. The navigation text sends "nav" and the row layout sends "view_map".
 */
package my.com.pririvo.ecoupon.parking.components.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.model.beans.AgentLocation;

public class AgentLocationViewHolder extends GenericViewHolder<AgentLocation> {

    private Context context;

    private final TextView txt_agent_name;
    private final TextView txt_agent_addr;
    private final TextView txt_nav;
    private final RelativeLayout rl_agent_location;

    public AgentLocationViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        txt_agent_name = itemView.findViewById(R.id.txt_agent_name);
        txt_agent_addr= itemView.findViewById(R.id.txt_agent_addr);
        txt_nav = itemView.findViewById(R.id.txt_nav);
        rl_agent_location = itemView.findViewById(R.id.rl_agent_location);
    }

    /**
     * Both texts come straight from the bean with no formatting.
     */
    public void bindItem(final AgentLocation agentLocation) {
        txt_agent_name.setText(agentLocation.getAgentname());
        txt_agent_addr.setText(agentLocation.getAgentaddr());

        // Listeners are replaced on each bind so that each one captures the current agentLocation.
        // A recycled row never reports the agent it showed before.
        txt_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("nav", agentLocation);
            }
        });

        rl_agent_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("view_map", agentLocation);
            }
        });
    }
}
