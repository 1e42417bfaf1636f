/*
 * Pairs each TV-Browser channel with the MythTV channel mapped to it, one row per channel. Rows
 * come from a snapshot of the channel map's values in its iteration order. Edits to the second
 * column are written straight into the mapping map given to the constructor, keyed by the
 * channel's unique id.
 */
package alvitia.tables.models;

import devplugin.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import alvitia.backend.BackendSettings;

public class ChannelTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    final List<Channel> tvbrowserChannels;
    final Map<String, BackendSettings.MythChannelInfo> channelMapping;

    public ChannelTableModel(Map<String,Channel> tvbrowserChannels, Map<String,
            BackendSettings.MythChannelInfo> channelMapping){
        // Copied once, so channels added to the map later never appear as rows.
        this.tvbrowserChannels = new ArrayList<Channel>(tvbrowserChannels.values());
        this.channelMapping = channelMapping;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        switch(column){
            case 0: return "TV-Browser Channel";
            case 1: return "MythTV Channel";
            default: return null;
        }
    }
    
    @Override
    public int getRowCount() {
        return tvbrowserChannels.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Channel tvChannel = tvbrowserChannels.get(rowIndex);
        switch(columnIndex){
            case 0: return tvChannel;
            case 1:
                // Null when the channel has no mapping yet.
                return channelMapping.get(tvChannel.getUniqueId());
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the MythTV column can be edited.
        return columnIndex != 0;
    }
    
    @Override
    public void setValueAt(Object mythChannel, int rowIndex, int columnIndex) {
        Channel tvChannel = tvbrowserChannels.get(rowIndex);
        switch(columnIndex){
            case 1:
                // The editor must hand over a BackendSettings.MythChannelInfo, or the cast throws
                // ClassCastException. Edits to any other column are ignored.
                channelMapping.put(tvChannel.getUniqueId(), (BackendSettings.MythChannelInfo)mythChannel);
                fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex){
            case 0: return Channel.class;
            case 1: return BackendSettings.MythChannelInfo.class;
        }
        return null;
    }
}
