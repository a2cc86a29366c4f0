package app.util3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import app.dialog.DialogLauncher
import app.dialog.WallpaperViewerDialogFragment
import app.dialog2.VoiceTextDialogFragment
import app.model.Badge
import app.user.AnalyticsEvents
import jp.quameto.anitrip.activity.SeichiNowCameraActivity
import jp.quameto.anitrip.activity.WebViewActivity
import org.json.JSONArray

object ItemListBuilder {
    class Group(val title: String?, val items: ArrayList<Badge>?)

    @JvmStatic
    fun buildGroupedItems(itemsArray: JSONArray?, groupArray: JSONArray?): ArrayList<Group> {
        val groups = ArrayList<Group>()
        val grouped = groupItemIds(itemsArray, groupArray)
        val descriptions = parseDescriptions(groupArray)

        for (i in grouped.indices) {
            val group = if (i < descriptions.size) {
                Group(descriptions[i], grouped[i])
            } else {
                Group(null, grouped[i])
            }
            groups.add(group)
        }

        if (groups.isEmpty()) {
            groups.add(Group(null, ArrayList()))
        }

        return groups
    }

    @JvmStatic
    fun filterDisplayableItems(originalList: List<Badge>?): ArrayList<Badge>? {
        if (originalList == null) return null

        val filteredList = ArrayList<Badge>()
        for (item in originalList) {
            val type: Int? = item.type
            // Keeps types 1 to 6, the same set handleItemAction acts on. A null or any other type
            // is dropped.
            if (type != null && (type == 3 || type == 6 || type == 1 || type == 2 || type == 4 || type == 5)) {
                filteredList.add(item)
            }
        }
        return filteredList
    }

    @JvmStatic
    fun filterGroupsByType(originalList: List<Group>, type: Int): ArrayList<Badge> {
        val filteredItems = ArrayList<Badge>()
        for (group in originalList) {
            // Groups whose items are null are skipped instead of failing.
            val filtered = filterItemsByType(group.items, type) ?: continue
            filteredItems.addAll(filtered)
        }
        return filteredItems
    }

    @JvmStatic
    fun filterItemsByType(originalList: List<Badge>?, type: Int): ArrayList<Badge>? {
        if (originalList == null) return null

        val filteredList = ArrayList<Badge>()
        for (item in originalList) {
            val itemType = item.type
            if (itemType != null && itemType == type) {
                filteredList.add(item)
            }
        }
        return filteredList
    }
   private fun parseDescriptions(groupArray: JSONArray?): ArrayList<String> {
        val descriptions = ArrayList<String>()
        if (groupArray == null || groupArray.length() == 0) return descriptions

        for (i in 0..<groupArray.length()) {
            val jsonObject = groupArray.getJSONObject(i)
            // getString throws JSONException if any group lacks a description.
            val desc = jsonObject.getString("description")
            descriptions.add(desc)
        }
        return descriptions
    }

    private fun groupItemIds(itemsArray: JSONArray?, groupArray: JSONArray?): ArrayList<ArrayList<Badge>?> {
        val groups = ArrayList<ArrayList<Badge>?>()
        // With no groups, all displayable items form one list. With a null itemsArray the result
        // is empty, and buildGroupedItems then adds an empty group.
        if (groupArray == null || groupArray.length() == 0) {
            if (itemsArray != null) {
                var itemList = Badge.listFromJson(itemsArray)
                itemList = filterDisplayableItems(itemList)
                groups.add(itemList)
            }
            return groups
        }

        var allItems = Badge.listFromJson(itemsArray)
        allItems = filterDisplayableItems(allItems)

        for (i in 0..<groupArray.length()) {
            val group = groupArray.getJSONObject(i)
            val itemIds = group.getJSONArray("Item_ids")
            val groupItems = ArrayList<Badge>()
            for (j in 0..<itemIds.length()) {
                val id = itemIds.getInt(j)
                // Each matched badge is removed from allItems, so it lands in at most one group,
                // the first that names it. Ids with no displayable badge are skipped.
                val index = allItems!!.indexOfFirst { it.id == id }
                if (index != -1) {
                    val item = allItems[index]
                    allItems.remove(item)
                    groupItems.add(item)
                }
            }
            groups.add(groupItems)
        }

        // Displayable badges that no group names become a final, untitled group.
        if (allItems!!.isNotEmpty()) {
            groups.add(allItems)
        }

        return groups
    }

    /**
     * Opens the screen or runs the action that matches the badge's type.
     */
    @JvmStatic
    fun handleItemAction(badge: Badge?, position: Int, listView: ListView?, context: Context) {
        // A null badge or a null type does nothing.
        if (badge == null || badge.type == null) {
            return
        }

        val type: Int = badge.type!!
        if ((type == 1)) {
            // Types 1 and 2 need context to be a FragmentActivity; any other Context throws
            // ClassCastException.
            val activity : FragmentActivity = context as FragmentActivity
            VoiceTextDialogFragment.showDialogForItem(badge, activity.supportFragmentManager)
        } else if ((type == 4)) {
            // For type 4, a null image URI throws here.
            WebViewActivity.start(context, badge.itemUri!!)
        } else if ((type == 5)) {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(badge.itemUri))
            // NEW_TASK allows the start from a non-activity context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        } else if ((type == 2)) {
            val activity : FragmentActivity = context as FragmentActivity
            val wallArg = WallpaperViewerDialogFragment.createArguments(badge)
            DialogLauncher.getInstance().show(activity.supportFragmentManager, WallpaperViewerDialogFragment::class.java, wallArg, "")
        } else if ((type == 3)) {
            // The schedule check gets whole seconds, e.g. 1700000000123 ms becomes 1700000000.
            // Outside the schedule, nothing opens.
            val curTime: Long = System.currentTimeMillis() / 1000
            if (!(EventValidator.isWithinSchedule(badge, curTime))) {
                return
            }
            val intent = Intent()
            intent.setClassName(context.packageName, SeichiNowCameraActivity::class.java.name)
            intent.putExtra("key_my_ar_image", badge.itemUri)

            val list = ArrayList<Badge>()
            list.add(badge)

            // The one-element ArrayList goes in as a Serializable extra.
            intent.putExtra("key_my_ar_items", list)
            context.startActivity(intent)
        } else if ((type == 6)) {
            val id: Int? = badge.id
            val uri: String? = badge.itemUri
            // Type 6 opens only when both id and URI are present.
            if (id != null && uri != null) {
                WebViewActivity.open(context, uri, AnalyticsEvents.EventSource.Present)
            }
        }
    }
}
