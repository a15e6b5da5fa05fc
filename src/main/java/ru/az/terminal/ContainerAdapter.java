/*
 * Feeds a list of ContainerData into an adapter view, one inflated containermodel row per entry
 * showing its label, plan count and place; the row whose id equals the container id given at
 * construction gets the container_in image.
 */
package ru.az.terminal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.terminal.R;

import java.util.List;

import ru.az.terminal.transport.ContainerData;

public class ContainerAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Created lazily on the first getView call from the stored context, then reused for every
     * later row.
     */
    private LayoutInflater inflater;
    private final List<ContainerData> containers;
    private final String currentContainer;

    public ContainerAdapter(Context context,List<ContainerData> containers,String currentContainer) {
        this.containers = containers;
        this.context=context;
        this.currentContainer=currentContainer;
    }

    @Override
    public int getCount() {
        return containers.size();
    }

    @Override
    public Object getItem(int i) {
        return containers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if(inflater==null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row is reused as it is; only a null view is inflated, with attachToRoot false
        // so the list view attaches it itself.
        if(view == null) {
            view = inflater.inflate(R.layout.containermodel, viewGroup, false);
        }

        TextView containerCode = (TextView)view.findViewById(R.id.containerCode);
        ImageView containerImg = (ImageView)view.findViewById(R.id.containerImg);
        TextView containerPlanCount = (TextView)view.findViewById(R.id.containerPlanCount);
        TextView containerPlace = (TextView)view.findViewById(R.id.containerPlace);


        containerCode.setText(containers.get(i).getLabel());
        containerPlanCount.setText(containers.get(i).getPlancount());
        containerPlace.setText(containers.get(i).getPlace());


        // The null check means a null current id marks no row; otherwise a row is marked only on
        // an exact string match with getId. Any other row, recycled ones included, shows no image.
        if(currentContainer!=null && currentContainer.equals(containers.get(i).getId())) {
            containerImg.setImageResource(R.drawable.container_in);
        } else {
            containerImg.setImageDrawable(null);
        }

        return view;
    }

}
