/*
 * Shows an event's login-option categories as checkable rows grouped under their parent
 * categories, and sends the chosen set as the participant's interests. onCreate resolves the event
 * slug from the arguments or the current event, and seeds categoriesIds from the interests already
 * stored. createParentCategoryRows draws one card per parent from categoriesMap, and each checkbox
 * listener adds its id to categoriesIds or removes it. Saving is refused while the database's
 * required-category check fails for the current selection; otherwise connect fills personWs and
 * doRequest registers the inherited login receiver and posts the edit request.
 */
package net.lanranor.appgrade.login

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.RequestParams
import net.lanranor.contentmanager.RestManager
import net.lanranor.contentmanager.callback.put.EditMyInterestCallback
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Category
import net.lanranor.model.User
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

open class FormEditInterestFragment : FormCallbackFragment() {

    private var personId: Long = 0
    private var userId: String = ""
    private var personWs = PersonCategory()

    /**
     * The current selection, shared by every checkbox listener and sent as personWs.category. It
     * starts as the interests stored for this event.
     */
    private var categoriesIds = ArrayList<Long>()
    /**
     * Subcategories keyed by parent id, rebuilt by getSubcategories each time the rows are drawn.
     */
    private var categoriesMap: HashMap<Long, ArrayList<Category>> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments only hold a slug when newInstance received a non-empty one; otherwise the
        // application's current event is used.
        if (arguments != null && arguments.containsKey(EVENT_SLUG))
            mEventSlug = arguments.getString(EVENT_SLUG)
        else
            mEventSlug = AppgradeApplication.getCurrentEventSlug()

        personId = User.getParticipantId(mEventSlug)
        userId = User.getUserId(mEventSlug)

        // categoriesIds is filled only once per instance, here. If the view is rebuilt, the rows
        // therefore show the selection made so far rather than the stored one.
        val cursorInterests = AppgradeDatabase.getInstance().retrieveMyInterests(mEventSlug)
        while (cursorInterests.moveToNext()) {
            categoriesIds.add(cursorInterests.getLong(cursorInterests.getColumnIndex("category_id")))
        }
        cursorInterests.close()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseActivity.configureActionBar(ResourceManager.getString(R.string.login_form_interest_title, mEventSlug))
        return inflater?.inflate(R.layout.fragment_form_register_interest, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view.findViewById<TextView>(R.id.interestMessageDescription).text = ResourceManager.getString(R.string.login_form_interest_description, mEventSlug)
        view.findViewById<BorderlessButton>(R.id.saveButton).text = ResourceManager.getString(R.string.login_form_interest_save, mEventSlug)
        view.findViewById<BorderlessButton>(R.id.saveButton).setOnClickListener {
            // When the database check on categoriesIds returns true, a toast is shown and nothing
            // is sent.
            if (AppgradeDatabase.getInstance().hasRequiredLoginOptionSuperCategoriesNotSelected(mEventSlug, categoriesIds)) {
                Toast.makeText(activity, ResourceManager.getString(R.string.login_form_interest_empty, mEventSlug), Toast.LENGTH_SHORT).show()
            } else {
                connect()
            }
        }
        createParentCategoryRows()
    }

    private fun connect() {
        mUser = User()
        mUser.person = PersonBody()
        // personWs carries the payload: participant id, type "participant" and the category ids.
        // category is given the same list object as categoriesIds, not a copy.
        personWs.id = personId

        personWs.type = "participant"
        personWs.category = categoriesIds
        doRequest()
    }

    override fun doRequest() {
        // The inherited mLoginReceiver is registered for "form_login_broadcast" before the request
        // goes out, so that it can receive the result broadcast.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mLoginReceiver, IntentFilter("form_login_broadcast"))
        baseActivity.showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug))
        // The client's base address ends with the event slug, joined directly onto the path; the
        // 120 is passed through to createRalfClient unchanged.
        val request = RestManager.createRalfClient("https://api.events.example/api/v1_1/event/" + mEventSlug, 120)
        val params = RequestParams(request, false)
        params.eventSlug = mEventSlug
        val personList = ArrayList<PersonCategory>()
        personList.add(personWs)
        // The body is a one-element list wrapping personWs, and the callback also receives
        // personWs.
        params.request.editMyInterest(personWs.type, personList, params.source, EditMyInterestCallback(params, personWs))
    }

    private fun createParentCategoryRows() {
        // This must run first, because the loop below looks up each parent's children in
        // categoriesMap.
        getSubcategories()

        val cursorParent = AppgradeDatabase.getInstance().retrieveLoginOptionSuperCategories(mEventSlug)

        while (cursorParent.moveToNext()) {
            val parentCategoryId = cursorParent.getLong(cursorParent.getColumnIndex("_id"))
            val parentCategoryName = cursorParent.getString(cursorParent.getColumnIndex("name"))

            // A parent with no subcategories in the map gets no card at all.
            val categories = categoriesMap[parentCategoryId] ?: continue

            val viewCardCategory = activity.layoutInflater.inflate(R.layout.view_category, null)
            val linearLayout = viewCardCategory.findViewById<LinearLayout>(R.id.linearLayoutTextViews)
            val viewTitle = viewCardCategory.findViewById<TextView>(R.id.textViewTitle)
            viewTitle.text = parentCategoryName
            viewTitle.setTextColor(AppgradeApplication.listSectionColor)
            view.findViewById<LinearLayout>(R.id.interestCardList).addView(viewCardCategory)

            for (category in categories) {
                val categoryView = activity.layoutInflater.inflate(R.layout.row_category, null)
                val categoryColor = categoryView.findViewById<ImageView>(R.id.category_color)
                val categoryName = categoryView.findViewById<TextView>(R.id.category_id)
                val categoryCheckBox = categoryView.findViewById<CheckBox>(R.id.checkBox_id)

                // A row with an empty color keeps its drawable's own background. Otherwise the
                // parsed color is drawn over it with SRC_ATOP.
                if (!TextUtils.isEmpty(category.getColor())) {
                    categoryColor.background.setColorFilter(PorterDuffColorFilter(Color.parseColor(category.getColor()), PorterDuff.Mode.SRC_ATOP))
                }

                categoryName.text =  category.getName()
                // The checked state comes from categoriesIds, so stored interests and clicks made
                // earlier in this instance appear ticked.
                categoryCheckBox.isChecked = categoriesIds.contains(category.getId())
                categoryCheckBox.setOnClickListener(OnCheckBoxClickListener(category.getId(), category.getName()))
                linearLayout.addView(categoryView)
            }
        }
    }

    private fun getSubcategories() {
        // A fresh map on each call keeps children from an earlier build from being added twice.
        categoriesMap = HashMap<Long, ArrayList<Category>>()

        val cursorChildren = AppgradeDatabase.getInstance().retrieveLoginOptionSubCategories(mEventSlug)
        while (cursorChildren.moveToNext()) {
            val category = Category()
            category.setId(cursorChildren.getLong(cursorChildren.getColumnIndex("_id")))
            category.setName(cursorChildren.getString(cursorChildren.getColumnIndex("name")))
            category.setInfo(cursorChildren.getString(cursorChildren.getColumnIndex("info")))
            category.setParent(cursorChildren.getLong(cursorChildren.getColumnIndex("parent")))
            category.setColor(cursorChildren.getString(cursorChildren.getColumnIndex("color")))

            // Children are grouped by parent id, and a list is created the first time a parent
            // appears. For example, two rows with parent 4 end up in the same list under key 4.
            var categories = categoriesMap[category.getParent()]
            if (categories == null) {
                categories = ArrayList()
                categoriesMap[category.getParent()] = categories
            }
            categories?.add(category)
        }
    }

    /**
     * Keeps categoriesIds in step with one checkbox. The contains checks stop an id from being
     * added twice and skip removing an id that is absent.
     */
    inner class OnCheckBoxClickListener internal constructor(internal var id: Long, internal var category: String) : View.OnClickListener {

        override fun onClick(view: View) {
            // The listener is attached to the checkbox itself, and findViewById on a view returns
            // that view when its own id matches.
            val checkBox = view.findViewById<CheckBox>(R.id.checkBox_id)
            if (checkBox.isChecked) {
                if (!categoriesIds.contains(id))
                    categoriesIds.add(id)
            } else {
                if (categoriesIds.contains(id))
                    categoriesIds.remove(id)
            }
        }
    }

    companion object {
        val EVENT_SLUG = "eventSlug"

        /**
         * Only a non-empty slug is stored. An empty one leaves arguments null, so onCreate falls
         * back to the current event.
         */
        fun newInstance(eventSlug: String): FormEditInterestFragment {
            val formRegisterInterest = FormEditInterestFragment()
            if (!TextUtils.isEmpty(eventSlug)) {
                formRegisterInterest.arguments = Bundle()
                formRegisterInterest.arguments.putString(EVENT_SLUG, eventSlug)
            }
            return formRegisterInterest
        }
    }
}
