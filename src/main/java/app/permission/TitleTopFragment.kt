/*
 * Shows the top page of one title and lets the user jump from it to a map or scene screen, or to
 * an event web page. onCreateView reads the arguments and calls invalidate, which asks
 * loaderHelper for "titletop/<id>"; onSuccess hands the response to renderPage. renderPage sets
 * sectionContainer, populates the sections, then binds the header, the entrance buttons, the info
 * text and the link group, and finally notifies the activity. onSectionParsed puts title events
 * into entrance, and bindEntranceButtons reads them from there. Clicks go through openMeguri,
 * which packs the first place's data into an Intent; expanded is shared by bindInfoView and
 * onExpandClicked.
 */
package app.permission

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import factory.LoaderFactory
import adapter.TitleListAdapter
import app.image.loadImageWithPlaceholders
import listener.UriItemClickListener
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Event
import app.model.JsonModel
import app.model.Place
import app.ui.Invalidatable
import app.ui.ViewProvider
import app.user.AnalyticsEvents
import app.util.LanguageGroup
import app.util.Logger
import butterknife.ButterKnife
import butterknife.Unbinder
import com.android.volley.Request
import java.lang.ref.WeakReference
import java.util.Locale
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.MeguriActivity
import jp.quameto.anitrip.activity.WebViewActivity
import jp.quameto.anitrip.fragment.top.TopGroupBoxListView
import jp.quameto.anitrip.widget.ScaledImageView
import org.json.JSONObject

/**
 * Loads its own data: invalidate starts the request, and the LoaderCallback methods onSuccess and
 * onError receive the result.
 */
class TitleTopFragment : TopBaseFragment(), Invalidatable, LoaderHelper.LoaderCallback {
    /**
     * Comes from the "Tag_id" argument; 0 means there is no id, and invalidate then sends no
     * request.
     */
    private var tagId2: Int = 0
    /**
     * Read from the arguments with a default of 0 and passed unchanged to MeguriActivity as
     * TOUR_PLAN_ID; tourDate below goes out the same way as TOUR_DATE.
     */
    private var tourPlanId = 0
    private var tourDate = 0
    /**
     * Comes from the "titletop_image_uri" argument; openMeguri prefers it over the place's own
     * banner unless it is null or empty.
     */
    private var imageUri: String? = null
    private var unbinder: Unbinder? = null

    /**
     * Starts true; onExpandClicked sets it to false, and after that bindInfoView no longer forces
     * the summary view.
     */
    private var expanded = true

    /**
     * Gathers Event models and builds the entrance view from the first one.
     */
    inner class EventEntrance : Entrance() {
        private val events = ArrayList<Event>()

        /**
         * Inflates a new view on every call; with no events it returns the layout with no text or
         * click handler set.
         */
        override fun getRootView(): View {
                if (hasEvents()) {
                    val entranceView =
                        layoutInflater.inflate(
                            R.layout.group_titletop_entrance_event,
                            sectionContainer,
                            false,
                        )
                    // Only the first event is shown; any later ones are kept but not used here.
                    val event = events[0]

                    val descriptionTextView =
                        entranceView.findViewById<TextView>(R.id.titleTopHeaderEventDescriptionTextView)

                    // The first place's name is the default text, and the event's titleDescription
                    // replaces it when that is non-null.
                    descriptionTextView.text = topItems?.firstOrNull()?.name

                    if (event.titleDescription != null) {
                        descriptionTextView.text = event.titleDescription
                    }

                    // Copied into a local so the click handler opens the URI the event had when
                    // the view was built.
                    val eventUri = event.eventUri
                    val startButton = entranceView.findViewById<Button>(R.id.groupStartEventButton)
                    startButton.setOnClickListener { view ->
                        openWebView(
                            this@TitleTopFragment,
                            eventUri,
                            view,
                        )
                    }

                    return entranceView
                } else {
                    return layoutInflater.inflate(
                        R.layout.group_titletop_entrance_event,
                        sectionContainer,
                        false,
                    )
                }
            }

        override fun hasEvents(): Boolean = events.isNotEmpty()

        /**
         * A model that is not an Event, null included, is silently dropped.
         */
        public override fun addEvent(model: JsonModel?) {
            if (model is Event) {
                events.add(model)
            }
        }

        /**
         * view is not used; the !! throws if the fragment is detached or the URI is null.
         */
        private fun openWebView(
            fragment: TitleTopFragment,
            url: String?,
            view: View?,
        ) {
            WebViewActivity.open(
                fragment.activity!!,
                url!!,
                AnalyticsEvents.EventSource.Title,
            )
        }
    }

    interface TitleListener {
        fun onHeaderTitle(place: Place?)
    }

    /**
     * Adds a "links" group to the end of sectionContainer, but only when the first place has at
     * least one link; the group's more button is hidden.
     */
    private fun showGroupLinks() {
        val items = topItems
        if (items == null || items.isEmpty()) {
            return
        }

        val links = items[0].links
        if (links == null || links.isEmpty()) {
            return
        }

        val groupView = layoutInflater.inflate(R.layout.group_top_list, sectionContainer, false)
        groupView.findViewById<View>(R.id.groupMoreButton).visibility = View.GONE

        val groupBox = TopGroupBoxListView(groupView)
        val adapter = TitleListAdapter(activity, R.layout.listitem_title_link)
        groupBox.setGroupName(getString(R.string.tab_top_group_link).uppercase(Locale.getDefault()))
        groupBox.setGroupIcon(R.drawable.ico_link)
        groupBox.setAdapter(adapter)
        groupBox.setOnItemClickListener(UriItemClickListener(activity, adapter))

        adapter.addAll(links)

        sectionContainer.addView(groupView)
    }

    /**
     * Fills the header from the first place; with no places both images get a null URI, which
     * leaves the fallback to loadImageWithPlaceholders.
     */
    private fun bindTitleHeader() {
        val header = rootView.findViewById<View>(R.id.titleTopHeaderView)
        val bannerImageView =
            header.findViewById<ScaledImageView>(R.id.titleTopHeaderBannerImageView)

        val areaTextView =
            header.findViewById<TextView>(R.id.titleTopHeaderAreaTextView)

        val mapImageView =
            header.findViewById<ScaledImageView>(R.id.titleTopHeaderMapImageView)

        val topItems = topItems

        if (topItems != null && topItems.isNotEmpty()) {
            val place = topItems[0]

            bannerImageView.loadImageWithPlaceholders(
                activity!!,
                place.titleTopBanner.resourceUri,
                R.drawable.loading_title_top_banner,
                R.drawable.noimage_title_top_banner,
            )

            // The area row is made visible only when an area exists; otherwise it keeps the
            // visibility set by the layout.
            if (place.area != null) {
                areaTextView.text = place.area
                header.findViewById<View>(R.id.titleTopHeaderAreaLinearLayout).visibility =
                    View.VISIBLE
            }

            mapImageView.loadImageWithPlaceholders(
                activity!!,
                place.mapUri,
                R.drawable.loading_title_map,
                R.drawable.noimage_title_map,
            )
        } else {
            bannerImageView.loadImageWithPlaceholders(
                activity!!,
                null as String?,
                R.drawable.loading_title_top_banner,
                R.drawable.noimage_title_top_banner,
            )

            mapImageView.loadImageWithPlaceholders(
                activity!!,
                null as String?,
                R.drawable.loading_title_map,
                R.drawable.noimage_title_map,
            )
        }

        // The map image becomes clickable, opening scene 0, only when transitions to the map are
        // allowed.
        if (!arguments!!.getBoolean("noTransitionToMap", false)) {
            mapImageView.setOnClickListener { view ->
                onBannerClicked(this, view)
            }
        }
    }

    /**
     * Does the same as the map button: it opens MeguriActivity with scene 0.
     */
    private fun onBannerClicked(
        fragment: TitleTopFragment,
        @Suppress("unused")
        view: View?,
    ) {
        fragment.openMeguri(0)
    }

    private fun bindInfoView() {
        val infoView = rootView.findViewById<View>(R.id.titleTopInfoView)
        val items = topItems
        if (items == null || items.isEmpty()) {
            return
        }

        val description = items[0].description
        // A null description hides the whole info block, but an empty string is still bound and
        // shown.
        if (description == null) {
            infoView.visibility = View.GONE
            Logger.warn("TitleTopFragment", "There is no title information")
            return
        }

        val fullTextView = infoView.findViewById<TextView>(R.id.titleTopFullInfoTextView)
        fullTextView.text = description

        val summaryTextView = infoView.findViewById<TextView>(R.id.titleTopSummaryInfoTextView)
        summaryTextView.text = description
        summaryTextView.setEllipsize(TextUtils.TruncateAt.END)

        // While expanded is true (its starting value) the ellipsized summary is shown in place of
        // the full text.
        if (expanded) {
            fullTextView.visibility = View.GONE
            summaryTextView.visibility = View.VISIBLE
        }

        infoView.findViewById<Button>(R.id.titleTopInfoExpandButton).setOnClickListener { view ->
            onExpandClicked(
                this,
                fullTextView,
                summaryTextView,
                view,
            )
        }
    }

    /**
     * Hides the button with INVISIBLE, so it keeps its layout space, and swaps the summary for the
     * full text for good by clearing expanded.
     */
    private fun onExpandClicked(
        fragment: TitleTopFragment,
        fullTextView: TextView,
        summaryTextView: TextView,
        view: View,
    ) {
        view.visibility = View.INVISIBLE
        fragment.expanded = false
        fullTextView.visibility = View.VISIBLE
        summaryTextView.visibility = View.GONE
    }

    /**
     * When transitions are allowed, wires the map button to scene 0 and the scene button to scene
     * 1. When they are not allowed and there are title events, the whole entrance container is
     * replaced by the event view. For example, noTransitionToMap=true with one event whose isTitle
     * is 1 removes both buttons and shows that event's start button.
     */
    private fun bindEntranceButtons() {
        val entranceView =
            rootView.findViewById<ViewGroup>(R.id.titleTopHeaderEntranceView)

        val noTransitionToMap = arguments!!.getBoolean("noTransitionToMap", false)

        if (!noTransitionToMap) {
            entranceView.findViewById<Button>(R.id.groupCheckMapButton).setOnClickListener { view ->
                onMapButtonClicked(
                    this,
                    view,
                )
            }
            entranceView.findViewById<Button>(R.id.groupCheckSceneButton).setOnClickListener { view ->
                onSceneButtonClicked(
                    this,
                    view,
                )
            }
        }

        if (noTransitionToMap && entrance.hasEvents()) {
            val eventView = entrance.rootView
            entranceView.removeAllViews()
            entranceView.addView(eventView)
        }
    }

    private fun onMapButtonClicked(
        fragment: TitleTopFragment,
        view: View,
    ) {
        fragment.openMeguri(0)
    }

    private fun onSceneButtonClicked(
        fragment: TitleTopFragment,
        view: View,
    ) {
        fragment.openMeguri(1)
    }

    /**
     * Created when the fragment is built; its listener and callback are attached later in
     * onCreateView.
     */
    private val loaderHelper: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    /**
     * Receives title events from onSectionParsed and is read by bindEntranceButtons.
     */
    private val entrance: Entrance = EventEntrance()

    /**
     * Indexes the list directly and throws when it is empty, so renderPage checks for a first item
     * before reading it.
     */
    val headerTitle: Place
        get() = topItems[0]

    /**
     * sectionContainer must be set before populateSections and showGroupLinks add views to it. The
     * bind steps read topItems and entrance, so they run after the page is populated.
     */
    fun renderPage(page: JSONObject?) {
        sectionContainer = rootView.findViewById<LinearLayout>(R.id.linearLayout)
        populateSections(page)

        bindTitleHeader()

        bindEntranceButtons()
        bindInfoView()

        showGroupLinks()

        val listener = activity
        val items = topItems
        // The activity is told only if it implements TitleListener and there is at least one
        // place.
        if (listener is TitleListener && items != null && items.isNotEmpty()) {
            listener.onHeaderTitle(headerTitle)
        }
    }

    /**
     * Builds an explicit intent by class name inside this app's package and returns without
     * starting anything when there is no place. Optional extras are added only when they are
     * non-null; scale is sent as a Float.
     */
    private fun openMeguri(scene: Int) {
        val intent = Intent()
        intent.setClassName(activity!!.packageName, MeguriActivity::class.java.getName())

        val place = topItems?.firstOrNull() ?: return

        var bannerUri = imageUri
        val titleTopBanner = place.titleTopBanner

        // Example: imageUri "" with a banner present sends the banner's resourceUri; with a
        // non-empty imageUri the banner is ignored.
        if ((bannerUri == null || bannerUri.isEmpty()) && titleTopBanner != null) {
            bannerUri = titleTopBanner.resourceUri
        }

        val tagId = place.tagId
        if (tagId != null) {
            intent.putExtra("TAG_ID_DATA", tagId)
        }

        val latitude = place.latitude
        if (latitude != null) {
            intent.putExtra("LATITUDE_DATA", latitude)
        }

        val longitude = place.longitude
        if (longitude != null) {
            intent.putExtra("LONGITUDE_DATA", longitude)
        }

        val scale = place.scale
        if (scale != null) {
            intent.putExtra("SCALE_DATA", scale.toFloat())
        }

        if (place.area != null) {
            intent.putExtra("AREA_DATA", place.area)
        }

        intent.putExtra("TOUR_DATE", tourDate)
        intent.putExtra("TOUR_PLAN_ID", tourPlanId)
        // Carries the scene: 0 from the map image or map button, 1 from the scene button.
        intent.putExtra("meguri_view_type", scene)

        intent.putExtra("TOP_BANNER_RESOURCE_URI_DATA", bannerUri)

        activity!!.startActivity(intent)
    }

    /**
     * Only sections of type TYPE_RECENT_EVENT_INFO are handled here, after the base class has
     * parsed every section.
     */
    override fun onSectionParsed(jsonObject: JSONObject) {
        super.onSectionParsed(jsonObject)

        val sectionType =
            typeFor(
                jsonObject.getInt("type"),
            )

        if (sectionType == TopSectionType.TYPE_RECENT_EVENT_INFO) {
            // 催事のタイトル対応
            val events = Event.parseList(jsonObject.getJSONArray("data"))

            if (events == null) {
                return
            }
            // Only events whose isTitle equals 1 reach the entrance; null or any other value is
            // skipped.
            for (event in events) {
                if (event.isTitle != null) {
                    val isTitle = event.isTitle
                    if (isTitle != null && isTitle == 1) {
                        entrance.addEvent(event)
                    }
                }
            }
        }
    }

    /**
     * A response that arrives after the fragment has lost its activity is dropped, since rendering
     * uses activity!!.
     */
    public override fun onSuccess(
        helper: NetworkLoader<*>,
        request: Request<JSONObject?>?,
        response: JSONObject,
    ) {
        if (activity == null) {
            return
        }

        renderPage(response)
    }

    /**
     * Example: tagId2 = 12 requests path "titletop/12" with a query that starts with "lng_type="
     * and the locale group's number, then "&" and the language query string.
     */
    override fun invalidate() {
        if (tagId2 == 0 || activity == null) {
            return
        }

        val path = "titletop/" + tagId2
        val query = "lng_type=" + LanguageGroup.getLocaleGroup().toInt() + "&" + LanguageGroup.buildQueryString()
        loaderHelper.get(path, query)
    }

    /**
     * The loader is wired and the arguments are read before invalidate sends the request, and
     * rootView is inflated before ButterKnife binds to it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The loader holds this fragment only through a weak reference.
        loaderHelper.setWeakListener(WeakReference(this))
        loaderHelper.setCallback(ActivityLoaderHelper(activity!!, "TitleTopFragment"))

        layoutInflater = LayoutInflater.from(activity)
        rootView = inflater.inflate(R.layout.fragment_title_top, container, false)

        val arguments = this.arguments!!
        tagId2 = arguments.getInt("Tag_id", 0)

        unbinder = ButterKnife.bind(this, rootView)

        val tourdate = arguments.getInt("tourdate", 0)
        this.tourPlanId = arguments.getInt("TourPlan_id", 0)
        this.tourDate = tourdate

        imageUri = arguments.getString("titletop_image_uri", null)
        val noTransitionToMap = arguments.getBoolean("noTransitionToMap", false)

        // The noTransitionToMap argument chooses between showing the map border and showing the
        // Meguri transition row.
        rootView.findViewById<View>(R.id.mapBorderView).visibility =
            if (noTransitionToMap) View.VISIBLE else View.GONE
        rootView.findViewById<LinearLayout>(R.id.meguriTransitionLinearLayout).visibility =
            if (noTransitionToMap) View.GONE else View.VISIBLE

        invalidate()

        return rootView
    }

    /**
     * Pending requests are cancelled before the bindings are released; unbinder!! expects
     * onCreateView to have run.
     */
    override fun onDestroyView() {
        loaderHelper.cancelAll()
        unbinder!!.unbind()
        super.onDestroyView()
    }

    /**
     * Load failures are ignored, and the page stays as it was.
     */
    public override fun onError(
        helper: NetworkLoader<*>,
        @Suppress("unused")
        request: Request<JSONObject?>?,
        @Suppress("unused")
        error: Exception,
    ) {
        // do nothing
    }

    /**
     * The only implementation shown is EventEntrance; its view comes through ViewProvider's
     * getRootView.
     */
    abstract inner class Entrance : ViewProvider {
        abstract fun hasEvents(): Boolean

        abstract fun addEvent(model: JsonModel?)
    }

    companion object {
    }
}
