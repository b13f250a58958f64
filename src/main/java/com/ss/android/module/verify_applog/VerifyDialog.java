package com.ss.android.module.verify_applog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.module.verify.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The event-verify dialog: the tester's name and the verify server's demands; choosing a demand
 * loads its events, which verification and the test events then use.
 */
public class VerifyDialog extends Dialog implements VerifyDemandManager.DemandListCallback {
    private final Activity activity;
    private final List<Demand> demands = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_verify_applog_demand, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Demand demand = demands.get(position);
            ((TextView) holder.itemView.findViewById(R.id.verify_applog_demandname)).setText(demand.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadEvents(demand);
                }
            });
        }

        @Override
        public int getItemCount() {
            return demands.size();
        }
    };
    private String userName;
    private TextView nameText;

    public VerifyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if (nameText != null) {
            nameText.setText(userName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_applog_verify_test);
        nameText = findViewById(R.id.nameText);
        nameText.setText(userName);
        RecyclerView list = findViewById(R.id.appplog_verify_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        VerifyDemandManager.getInstance().fetchDemandList(false, this);
    }

    @Override
    public void onListLoaded(List<Demand> demandList) {
        demands.clear();
        demands.addAll(demandList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListError(String errorMessage) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void loadEvents(Demand demand) {
        VerifyDemandManager.getInstance().loadDemandEvents(demand, false, new VerifyDemandManager.DemandEventCallback() {
            @Override
            public void onEventLoaded(Demand demand, VerifyRequest verifyRequest) {
                MockEventFactory.setRequest(verifyRequest);
                VerifyDemandManager.handleEventsLoaded(activity, demand, verifyRequest,
                        VerifyDemandManager.getPref(activity, "raw_event_response", null));
                dismiss();
            }

            @Override
            public void onEventError(Demand demand, String errorMessage) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
