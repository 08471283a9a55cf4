/*
 * Handles a click on a list row, and actionType picks what the click means. For category rows (0),
 * the category name is tested with matchesResourceString against string resource ids to pick a
 * branch. For photos, videos, audio, files, documents, apps and hidden, the click either records
 * the checkbox state and reports it to the adapter's clickItemListener, or, when the FetchData
 * flags show the data is not loaded, starts loading and swaps the checkbox for a progress view.
 * Messages, contacts, calendar and call logs first go through the hosting activity's permission
 * requesters. Any other actionType hands the item's package name and path to
 * FileUtils.openOrInstallApp.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import com.example.transferdatamodel.models.STATUS
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.adapters.CallbackDispatcher.Companion.matchesResourceString
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity
import com.ralrovo.phoneswitch.util.CategoryCompletion
import com.ralrovo.phoneswitch.util.CategoryDataRunnable
import com.ralrovo.phoneswitch.util.CategoryLoader
import com.ralrovo.phoneswitch.util.ErrorConsumer
import com.ralrovo.phoneswitch.util.FetchData
import com.ralrovo.phoneswitch.util.premiumhelper.PermissionsUtils
import com.evdadex.share.util.FileUtils
import com.telriro.permissions.MultiplePermissionsRequester
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.gallery.model.BaseDataModel
import app.gallery.model.CategoryData
import app.gallery.model.FileData2

/**
 * The types of holder and item depend on actionType: 0 needs a CategoryAdapter.CategoryViewHolder and
 * a CategoryData, any other value needs a FileListAdapter and a FileData2. A mismatch throws
 * ClassCastException at the cast.
 */
class ActionClickListener(
    private val holder: Any,
    private val item:BaseDataModel,
    private val actionType: Int,
):
    View.OnClickListener {


    /**
     * In every branch that casts v to CheckBox, the clicked view must be the row's checkbox, or
     * the cast throws ClassCastException.
     */
    override fun onClick(v: View) {


          when(actionType) {
              0->{ //category item checkbox
                  val sendViewHolder = holder as CategoryAdapter.CategoryViewHolder
                  val categoryData = item as CategoryData
                  val categoryName = categoryData.categoryName
                  // The adapter supplies the Context, the clickItemListener and categoryKeys used
                  // by all the branches below.
                  val adapter = (this.holder as CategoryAdapter.CategoryViewHolder).categoryAdapter
                  val clickListener = adapter.clickItemListener
                  // Photos and videos share one branch and start no loading here; a click only
                  // records a selection once both image and video loading have finished.
                  if (matchesResourceString(adapter.mContext, R.string.str_watchphotos, categoryName) ||
                      matchesResourceString(adapter.mContext, R.string.videos, categoryName)
                  ) {

                      // Both flags must be false; for example, images done but videos still
                      // loading sends the click to the else branch.
                      if (!FetchData.imagesLoading && !FetchData.videosLoading) {

                          val checkBox = v as CheckBox
                          categoryData.isSelection = checkBox.isChecked
                          // isSelection is set before the callback, and the listener gets the key
                          // from categoryKeys at the holder's position along with the new checked
                          // state.
                          clickListener.onItemChecked(
                              0, 0, adapter.categoryKeys[sendViewHolder.getPosition()],
                              checkBox.isChecked
                          )
                      } else {

                          // While loading, the click's toggle is overridden so the box stays
                          // checked; isSelection is left alone, no callback is made and a toast
                          // asks the user to wait.
                          val checkBox = v as CheckBox
                          checkBox.isChecked = true

                          Toast.makeText(
                              adapter.mContext,
                              adapter.mContext.getString(R.string.select_after_loading),
                              Toast.LENGTH_LONG
                          ).show()
                      }
                  } else if (matchesResourceString(adapter.mContext, R.string.cv_audio, categoryData.categoryName)) {
                      // Audio has three states: not loading and not loaded starts a load, loaded
                      // records the selection, and loading matches neither branch, so the click
                      // changes nothing but the checkbox's own toggle.
                      if (!FetchData.audioLoading
                          && !FetchData.audioLoaded
                      ) {
                          val checkBox = v as CheckBox
                          // The progress view replaces the checkbox and status icon while
                          // FetchData.loadAudioAlbums runs, and this click records no selection.
                          sendViewHolder.checkProgress.visibility = View.VISIBLE
                          sendViewHolder.statusIconB.visibility = View.GONE
                          checkBox.visibility = View.GONE
                          FetchData.loadAudioAlbums(adapter.mContext)
                      } else if (FetchData.audioLoaded) {

                          val checkBox = v as CheckBox
                          // This resets the views that the loading branch hid, so the checkbox is
                          // visible again before its state is recorded.
                          sendViewHolder.checkProgress.visibility = View.GONE
                          sendViewHolder.statusIconB.visibility = View.GONE
                          checkBox.visibility = View.VISIBLE

                          categoryData.isSelection = checkBox.isChecked
                          clickListener.onItemChecked(
                              0,
                              0,
                              adapter.categoryKeys[sendViewHolder.getPosition()],
                              checkBox.isChecked
                          )

                      }
                  } else if (matchesResourceString(adapter.mContext, R.string.documents, categoryData.categoryName)) {
                      // Documents are loaded right here through CategoryLoader rather than through
                      // a FetchData method, and FetchData.documentsLoading guards against starting
                      // a second load.
                      if (!FetchData.documentsLoading && !FetchData.documentsLoaded) {
                          val checkBox = v as CheckBox
                          sendViewHolder.checkProgress.visibility = View.VISIBLE
                          checkBox.visibility = View.GONE
                          sendViewHolder.statusIconB.visibility = View.GONE
                          if (FetchData.documentsLoading) {
                              //do nothing already loading

                              return
                          }
                          // The flag is set before the background work starts, so a second click
                          // during the load has documentsLoading true and documentsLoaded false
                          // and matches neither branch.
                          FetchData.documentsLoading = true
                          // A new CategoryData named from R.string.documents with sharingStatus
                          // Send is handed to the loader and the completion callback, not the
                          // clicked categoryData.
                          val  categoryDataDoc1: CategoryData = CategoryData()
                          categoryDataDoc1.categoryName = (
                              adapter.mContext.getString(R.string.documents)
                          )

                          categoryDataDoc1.sharingStatus = STATUS.Send

                          val categoryLoader: CategoryLoader =
                              CategoryLoader(adapter.mContext, categoryDataDoc1, 1)
                          // CategoryLoader runs as the Completable's action on the io scheduler;
                          // completion is delivered to CategoryCompletion on the main thread, and
                          // errors go to ErrorConsumer.PROGRESS_HANDLER.
                          Completable.fromAction(categoryLoader)
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(
                                  CategoryCompletion(categoryDataDoc1, 2),
                                  ErrorConsumer.PROGRESS_HANDLER
                              )

                      } else if (FetchData.documentsLoaded) {
                          val checkBox = v as CheckBox
                          sendViewHolder.checkProgress.visibility = View.GONE
                          sendViewHolder.statusIconB.visibility = View.GONE
                          checkBox.visibility = View.VISIBLE
                          categoryData.isSelection = checkBox.isChecked
                          clickListener.onItemChecked(
                              0,
                              0,
                              adapter.categoryKeys[sendViewHolder.getPosition()],
                              checkBox.isChecked
                          )
                      }
                  } else if (matchesResourceString(adapter.mContext, R.string.files_and_folders, categoryData.categoryName)) {
                      // This follows the audio pattern, but the load is started with
                      // FetchData.loadDocuments and gated by the filesLoading and filesLoaded
                      // flags.
                      if (!FetchData.filesLoading && !FetchData.filesLoaded) {
                          val checkBox = v as CheckBox
                          sendViewHolder.checkProgress.visibility = View.VISIBLE
                          checkBox.visibility = View.GONE
                          sendViewHolder.statusIconB.visibility = View.GONE
                          FetchData.loadDocuments(adapter.mContext)
                      } else if (FetchData.filesLoaded) {
                          // This is the loaded state, so the views are restored and the checkbox
                          // state is reported like any other loaded category.
                          val checkBox = v as CheckBox
                          sendViewHolder.checkProgress.visibility = View.GONE
                          checkBox.visibility = View.VISIBLE
                          sendViewHolder.statusIconB.visibility = View.GONE
                          categoryData.isSelection = checkBox.isChecked
                          clickListener.onItemChecked(
                              0,
                              0,
                              adapter.categoryKeys[sendViewHolder.getPosition()],
                              checkBox.isChecked
                          )
                      }
                  } else if (matchesResourceString(adapter.mContext, R.string.newmessages, categoryData.categoryName)) {
                      // The requester is taken from the activity only when mContext is a
                      // BasePermissionActivity; otherwise it is null, or the activity's requester
                      // is null, and the click does nothing.
                      val smsRequester: MultiplePermissionsRequester? =
                          (adapter.mContext as? BasePermissionActivity)?.smsRequester
                      if (smsRequester != null) {
                          // When g() returns true, onMessagesClicked is called at once; otherwise
                          // requestPermissions gets the rationale string and a lambda that makes
                          // the same call.
                          if (smsRequester.g()) sendViewHolder.onMessagesClicked(
                              categoryData,
                              v
                          ) else PermissionsUtils.requestPermissions(adapter.mContext,
                              smsRequester,
                              R.string.msg_per_rational,
                              { sendViewHolder.onMessagesClicked(categoryData, v) })
                      }
                  } else if (matchesResourceString(adapter.mContext, R.string.contacts, categoryData.categoryName)) {
                      // Contacts follow the messages pattern, using contactsRequester,
                      // R.string.cont_per_rational and onContactsClicked.
                      val contactsRequester =
                          (adapter.mContext as? BasePermissionActivity)?.contactsRequester
                      if (contactsRequester != null) {
                          if (contactsRequester.g()
                          )
                              sendViewHolder.onContactsClicked(
                                  categoryData,
                                  v
                              )
                          else
                              PermissionsUtils.requestPermissions(adapter.mContext,
                                  contactsRequester,
                                  R.string.cont_per_rational,
                                  { sendViewHolder.onContactsClicked(categoryData, v) })
                      }
                  } else if (matchesResourceString(adapter.mContext, R.string.calendar, categoryData.categoryName)) {
                      // Calendar follows the same pattern, using calendarRequester,
                      // R.string.cal_per_rational and onCalendarClicked.
                      val calendarRequester =
                          (adapter.mContext as? BasePermissionActivity)?.calendarRequester
                      if (calendarRequester != null) {
                          if (calendarRequester.g()) sendViewHolder.onCalendarClicked(
                              categoryData,
                              v
                          ) else PermissionsUtils.requestPermissions(adapter.mContext,
                              calendarRequester,
                              R.string.cal_per_rational,
                              { sendViewHolder.onCalendarClicked(categoryData, v) })
                      }
                  } else if (matchesResourceString(adapter.mContext, R.string.call_logs, categoryData.categoryName)) {
                      // Call logs follow the same pattern, using callLogRequester,
                      // R.string.call_per_rational and onCallLogsClicked.
                      val callLogRequester =
                          (adapter.mContext as? BasePermissionActivity)?.callLogRequester
                      if (callLogRequester != null) {
                          if (callLogRequester.g()) {
                              sendViewHolder.onCallLogsClicked(categoryData,v)
                          } else {
                              PermissionsUtils.requestPermissions(adapter.mContext,
                                  callLogRequester,
                                  R.string.call_per_rational,
                                  { sendViewHolder.onCallLogsClicked(categoryData, v) })
                          }
                      }
                  } else if (matchesResourceString(adapter.mContext, R.string.apps, categoryData.categoryName)) {

                      // Apps mirror the documents branch; the flag is set before loading,
                      // CategoryLoader gets 2 and CategoryCompletion gets 0, and errors go to
                      // ErrorConsumer.SELECT_HANDLER.
                      if (!FetchData.appsLoading && !FetchData.appsLoaded) {

                          val checkBox = v as CheckBox
                          sendViewHolder.checkProgress.visibility = View.VISIBLE
                          checkBox.visibility = View.GONE
                          sendViewHolder.statusIconB.visibility = View.GONE
                          if (FetchData.appsLoading) {
                              //do nothing already loading
                              return
                          }
                          // While appsLoading stays true and appsLoaded is false, later clicks
                          // match neither branch.
                          FetchData.appsLoading = true
                          val categoryDataApps1: CategoryData = CategoryData()
                          categoryDataApps1.categoryName = (
                              adapter.mContext.getString(R.string.apps)
                          )

                          categoryDataApps1.sharingStatus = STATUS.Send

                          val categoryLoader: CategoryLoader =
                              CategoryLoader(adapter.mContext, categoryDataApps1, 2)
                          Completable.fromAction(categoryLoader)
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(
                                  CategoryCompletion(categoryDataApps1, 0),
                                  ErrorConsumer.SELECT_HANDLER
                              )

                      } else if (FetchData.appsLoaded) {
                          // Once apps are loaded, the checkbox returns and its state is written to
                          // categoryData and reported with the row's key.
                          val checkBox = v as CheckBox
                          sendViewHolder.checkProgress.visibility = View.GONE
                          checkBox.visibility = View.VISIBLE
                          sendViewHolder.statusIconB.visibility = View.GONE

                          categoryData.isSelection = checkBox.isChecked
                          clickListener.onItemChecked(
                              0,
                              0,
                              adapter.categoryKeys[sendViewHolder.getPosition()],
                              checkBox.isChecked
                          )
                      }


                  } else if (matchesResourceString(adapter.mContext, R.string.hidden, categoryData.categoryName)) {

                      // Hidden uses the same flag pattern, but no CategoryLoader is built: a
                      // CategoryCompletion is the Completable's action, a CategoryDataRunnable
                      // receives completion on the main thread, and errors go to
                      // ErrorConsumer.LOAD_HANDLER.
                      if (!FetchData.hiddenLoading && !FetchData.hiddenLoaded) {

                          val checkBox = v as CheckBox
                          sendViewHolder.checkProgress.visibility = View.VISIBLE
                          checkBox.visibility = View.GONE
                          sendViewHolder.statusIconB.visibility = View.GONE

                          if (FetchData.hiddenLoading) {
                              //do nothing already loading
                              return
                          }
                          // Setting hiddenLoading before subscribing makes repeat clicks during
                          // the load fall through both branches.
                          FetchData.hiddenLoading = true

                          // Despite its name, this object holds the hidden category, named from
                          // R.string.hidden and marked STATUS.Send.
                          val categoryDataApps1: CategoryData = CategoryData()
                          categoryDataApps1.categoryName = (
                              adapter.mContext.getString(R.string.hidden)
                          )

                          categoryDataApps1.sharingStatus = STATUS.Send

                          Completable.fromAction(CategoryCompletion(categoryDataApps1, 1))
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(
                                  CategoryDataRunnable(categoryDataApps1, 0),
                                  ErrorConsumer.LOAD_HANDLER
                              )
                      } else if (FetchData.hiddenLoaded) {
                          val checkBox = v as CheckBox
                          sendViewHolder.checkProgress.visibility = View.GONE
                          checkBox.visibility = View.VISIBLE
                          sendViewHolder.statusIconB.visibility = View.GONE

                          // With hidden items loaded, the selection is recorded and reported like
                          // the other loaded categories.
                          categoryData.isSelection = checkBox.isChecked
                          clickListener.onItemChecked(
                              0,
                              0,
                              adapter.categoryKeys[sendViewHolder.getPosition()],
                              checkBox.isChecked
                          )
                      }

                  }

              }
             else->{ // open the file, or install its app
                 // In this branch, holder must be the FileListAdapter itself, not a view holder,
                 // and only its context is passed on.
                 val date1:FileData2= item as FileData2
                 val act1: FileListAdapter=holder as FileListAdapter
                val  fileListAdapter=act1
                val pkgName=(item as FileData2).packageName
                val path=(item as FileData2).filePath
                // The package name and file path both come from the FileData2 item and are passed
                // as they are.
                FileUtils.openOrInstallApp(fileListAdapter.context,pkgName,path)
             }

          }


    }
}
