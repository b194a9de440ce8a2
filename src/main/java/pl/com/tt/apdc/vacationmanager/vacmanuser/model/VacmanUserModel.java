/*
 * Holds a user's vacation settings with related objects resolved: the Jira user plus holiday and
 * workweek scheme models. Lombok generates accessors and a builder, and three static factories
 * prefill that builder from an existing model, from a VacmanUserBean of raw ids, or from a stored
 * VacmanUserEntity.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.model;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import lombok.Builder;
import lombok.Data;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.bean.VacmanUserBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Data
@Builder
public class VacmanUserModel {

   private final Integer id;
   private final ApplicationUser user;
   private final HolidaySchemeModel holidayScheme;
   private final WorkweekSchemeModel workweekScheme;


   /**
    * Copies every field into a new builder so a caller can change some of them and build a
    * modified model.
    */
   public static VacmanUserModelBuilder builder(VacmanUserModel model) {
      return new VacmanUserModelBuilder()
              .id(model.id)
              .user(model.user)
              .holidayScheme(model.holidayScheme)
              .workweekScheme(model.workweekScheme)
              ;
   }

   /**
    * A user id with no matching Jira user yields a null user, while the scheme lookups are
    * unwrapped with get() and have no null fallback.
    */
   public static VacmanUserModelBuilder builder(VacmanUserBean bean, UserManager userManager, HolidaySchemeService holidaySchemeService, WorkweekSchemeService workweekSchemeService) {

      return new VacmanUserModelBuilder()
              .id(bean.getId())
              .user(userManager.getUserById(bean.getUserId()).orElse(null))
              .holidayScheme(holidaySchemeService.getById(bean.getHolidaySchemeId()).get())
              .workweekScheme(workweekSchemeService.getById(bean.getWorkweekSchemeId()).get())
              ;
   }

   /**
    * Missing related schemes become null models; the workweek scheme is first converted to a
    * WorkweekSchemeBean before being built into a model.
    */
   public static VacmanUserModelBuilder builder(VacmanUserEntity entity, UserManager userManager) {
      return new VacmanUserModelBuilder()
              .id(entity.getID())
              .user(userManager.getUserById(entity.getUserId()).orElse(null))
              .holidayScheme(entity.getHolidayScheme()!=null?HolidaySchemeModel.builder(entity.getHolidayScheme()).build():null)
              .workweekScheme(entity.getWorkweekScheme()!=null?WorkweekSchemeModel.builder(new WorkweekSchemeBean(entity.getWorkweekScheme())).build():null)
              ;
   }


}
